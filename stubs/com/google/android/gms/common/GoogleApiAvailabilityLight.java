/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailabilityLight (Google Play services
 * base): reads the installed Google Play services package ("com.google.android.gms") from the
 * package manager. Results are ConnectionResult codes: 0 SUCCESS, 1 SERVICE_MISSING,
 * 2 SERVICE_VERSION_UPDATE_REQUIRED, 3 SERVICE_DISABLED.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailabilityLight {
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

    GoogleApiAvailabilityLight() {
    }

    public static GoogleApiAvailabilityLight getInstance() {
        return INSTANCE;
    }

    /** The installed Play services version code, 0 when it is not installed. */
    public int getApkVersion(Context context) {
        PackageInfo info = playServices(context);
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        PackageInfo info = playServices(context);
        if (info == null) {
            return 1;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return 3;
        }
        return info.getLongVersionCode() < minApkVersion ? 2 : 0;
    }

    private static PackageInfo playServices(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
