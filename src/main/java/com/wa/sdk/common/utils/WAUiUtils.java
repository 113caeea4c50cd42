/*
 * Window helpers for the SDK's own screens.
 */
package com.wa.sdk.common.utils;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public final class WAUiUtils {

    public interface OnInsetsListener {
        void onInsets(int left, int top, int right, int bottom);
    }

    private WAUiUtils() {
    }

    /**
     * Lets the window draw under the system bars and cutout, and reports the space they take on
     * each side whenever the insets change, so the screen can move its own content clear of them.
     */
    @SuppressWarnings("deprecation")
    public static void setInsetsFullScreen(Window window, OnInsetsListener listener) {
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        decorView.setOnApplyWindowInsetsListener((view, insets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                listener.onInsets(bars.left, bars.top, bars.right, bars.bottom);
            } else {
                listener.onInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            }
            return view.onApplyWindowInsets(insets);
        });
        decorView.requestApplyInsets();
    }
}
