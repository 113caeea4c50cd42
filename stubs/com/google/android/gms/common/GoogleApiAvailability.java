// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services): like
// the real class it extends GoogleApiAvailabilityLight and checks the installed Google Play
// services app against the version this client library needs.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    /** Minimum Google Play services version code the client library needs. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * @return ConnectionResult.SUCCESS when usable, else why not (e.g. SERVICE_MISSING)
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable(context, GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }
}
