/*
 * Shows toasts in two ways. Most overloads use the SDK's application context and post to the main
 * looper, so they can be called from any thread. The others show the toast directly on an Activity
 * the caller supplies. The context-based paths do nothing when WASdkProperties has no application
 * context yet, and they log rather than rethrow if posting fails. The Activity overloads skip a
 * null activity and call Toast on the current thread.
 */
package com.wa.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.wa.sdk.core.WASdkProperties;

public class ToastUtils {

    private ToastUtils(){

    }

    public static void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * The context is read when the call is made, not when the toast runs; the lambda captures that
     * context together with the resource id and duration.
     */
    private static void showToast(int textResId, int duration) {
        final Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null){
            return;
        }
        try {
            // Posting to the main looper lets background threads show a toast. The catch covers
            // only creating the Handler and posting, not the toast itself, which runs later.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, textResId, duration).show());
        }catch (Exception e){
            LogUtil.e("WA_INTERFACE_4.9.0","showToast 异常："+e);
        }
    }

    public static void showLongToast(int stringId){
        showToast(stringId, Toast.LENGTH_LONG);
    }

    public static void showShortToast(int stringId){
        showToast(stringId, Toast.LENGTH_SHORT);
    }

    /**
     * There is no thread switch here, so the caller must already be on a thread with a looper,
     * normally the main thread.
     */
    public static void showLongToast(Activity activity, CharSequence s) {
        if (activity != null) {
            Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Activity activity, CharSequence s) {
        if (activity != null) {
            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Activity activity, int res) {
        if (activity != null) {
            Toast.makeText(activity, res, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Activity activity, int res) {
        if (activity != null) {
            Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
        }
    }

    private static void showToast(String text, int duration) {
        final Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null){
            return;
        }
        try {

        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
        }catch (Exception e){
            LogUtil.e("WA_INTERFACE_4.9.0","showToast 异常："+e);
        }
    }
}
