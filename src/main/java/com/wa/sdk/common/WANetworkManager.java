/*
 * Answers which network the device is on, through the system's connectivity service.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wa.sdk.core.WASdkProperties;

public final class WANetworkManager {
    private static WANetworkManager mInstance;

    private WANetworkManager() {
    }

    public static synchronized WANetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new WANetworkManager();
        }
        return mInstance;
    }

    /**
     * The active network, or null when there is none or the SDK has no context yet.
     */
    public NetworkInfo getCurrentNetwork() {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
