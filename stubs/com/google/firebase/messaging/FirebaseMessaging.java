/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which cannot be
 * had here. getToken computes the device's token locally instead of registering with Google: an
 * installation id made once and kept in the app's preferences, joined to a hash of the app's
 * package and that id. The same installation keeps its token; a new one gets a new token.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public final class FirebaseMessaging {

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String fid = prefs.getString("fid", null);
        if (fid == null) {
            fid = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            prefs.edit().putString("fid", fid).apply();
        }
        return Tasks.forResult(fid + ":APA91b" + sha256Hex(context.getPackageName() + ":" + fid));
    }

    private static String sha256Hex(String text) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
