/*
 * The host activity's entry points into the SDK: its lifecycle calls and activity results, the
 * notification permission request, and the debug-mode sinks for log entries and tracked events.
 */
package com.wa.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.pay.GoogleIab;
import com.wa.sdk.google.pay.GooglePayReporter;

public final class WACommonProxy {
    private static final String TAG = "WA_INTERFACE_4.9.0";
    private static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 0x7a10;

    private WACommonProxy() {
    }

    /**
     * Reached from LogUtil only in debug mode; every SDK entry goes to the one "WASDK" log stream
     * with its own tag in front.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, LogUtil.TAG, tag + ": " + msg);
    }

    /**
     * Copies a tracked event into the same stream while debug mode is on.
     */
    public static void logEvent(String channel, String eventName, long timeMillis, String description) {
        if (LogUtil.isDebugMode()) {
            Log.println(Log.INFO, LogUtil.TAG, "[" + channel + "] event: " + eventName + ", time: " + timeMillis + description);
        }
    }

    /**
     * Hands the result to the callback registered for its request code; true when that callback
     * consumed it, so the host skips its own handling.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only Android 13 and later ask for POST_NOTIFICATIONS; earlier versions grant it at install.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            LogUtil.d(TAG, "Notification permission already granted");
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION_PERMISSION);
    }

    public static void onStart(Activity activity) {
        LogUtil.v(TAG, "onStart: " + activity);
    }

    public static void onRestart(Activity activity) {
        LogUtil.v(TAG, "onRestart: " + activity);
    }

    public static void onResume(Activity activity) {
        LogUtil.v(TAG, "onResume: " + activity);
        if (WASdkProperties.getInstance().isLogin() && GoogleIab.getInstance().isBillingConnected()) {
            GooglePayReporter.getInstance().queryUnconsumedPurchases();
        }
    }

    public static void onPause(Activity activity) {
        LogUtil.v(TAG, "onPause: " + activity);
    }

    public static void onStop(Activity activity) {
        LogUtil.v(TAG, "onStop: " + activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.v(TAG, "onNewIntent: " + activity + ", " + intent);
    }

    public static void onDestroy(Activity activity) {
        LogUtil.v(TAG, "onDestroy: " + activity);
        GoogleIab.getInstance().disconnect();
    }
}
