/*
 * Starts the Firebase module when the SDK core calls it. It sets the module's version and log tag,
 * then initializes push and tracking with the application context.
 */
package com.wa.sdk.firebase.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.firebase.FirebaseLogTag;
import com.wa.sdk.firebase.FirebaseTrack;
import com.wa.sdk.firebase.FirebaseVersion;
import com.wa.sdk.firebase.push.FirebasePushManager;

public class WAFirebaseCore extends WAICore {
    @Override
    public void setDebugMode(boolean isDebug) {
    }

    @Override
    public void initialize(Activity activity) {
        FirebaseVersion.version = "4.6.0_FIREBASE4.6.0";
        // The tag is set before both init calls so that their log lines already use it.
        FirebaseLogTag.tag = "WASDK_" + FirebaseVersion.version;
        FirebasePushManager.getInstance().init(activity.getApplicationContext());
        FirebaseTrack.getInstance().initialize(activity.getApplicationContext());
    }
}
