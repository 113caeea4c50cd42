package com.wa.sdk.gg;

/**
 * Constants of the Google Play pay module.
 */
public final class GooglePayConstants {

    /** Log tag of the Google Play pay module. */
    public static final String TAG = "WASDK_GooglePay";

    private GooglePayConstants() {
    }
}
