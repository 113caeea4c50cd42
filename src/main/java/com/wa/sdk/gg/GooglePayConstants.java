/*
 * Constants of the Google Play pay module.
 */
package com.wa.sdk.gg;

public final class GooglePayConstants {

    /** Log tag of the Google Play pay module. */
    public static final String TAG = "WASDK_GooglePay";

    private GooglePayConstants() {
    }
}
