/*
 * Sets up Firebase push: fetches the device's push token from Firebase Messaging, which
 * WAPushProxy then hands out.
 */
package com.wa.sdk.firebase.push;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.firebase.FirebaseLogTag;

public class FirebasePushManager {

    private static FirebasePushManager instance;

    /**
     * Null until Firebase Messaging has answered the token request.
     */
    private volatile String mToken;

    private FirebasePushManager() {
    }

    public static synchronized FirebasePushManager getInstance() {
        if (instance == null) {
            instance = new FirebasePushManager();
        }
        return instance;
    }

    public void init(Context context) {
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            mToken = token;
            LogUtil.i(FirebaseLogTag.tag, "Firebase push token: " + token);
        });
    }

    public String getToken() {
        return mToken;
    }
}
