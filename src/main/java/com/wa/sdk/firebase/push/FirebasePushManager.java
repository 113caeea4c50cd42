/*
 * Sets up Firebase push: creates the SDK's notification channel and fetches the device's push
 * token from Firebase Messaging, which WAPushProxy then hands out.
 */
package com.wa.sdk.firebase.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.firebase.FirebaseLogTag;

public class FirebasePushManager {

    /**
     * Channel the SDK's push notifications are posted to.
     */
    public static final String CHANNEL_ID = "wa_sdk_push_channel";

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
        createNotificationChannel(context);
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            mToken = token;
            LogUtil.i(FirebaseLogTag.tag, "Firebase push token: " + token);
        });
    }

    public String getToken() {
        return mToken;
    }

    /**
     * The channel is named after the app; creating an existing channel again only updates its name.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
