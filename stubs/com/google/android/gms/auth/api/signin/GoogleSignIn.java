/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services auth): clients
 * for the Google sign-in screen and the account last signed in to the app. Play services keeps
 * that account in the app's "com.google.android.gms.signin" preferences once its sign-in screen
 * succeeds; GoogleSignInClient.signOut removes it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {
    static final String STORE = "com.google.android.gms.signin";
    static final String KEY_ACCOUNT = "defaultGoogleSignInAccount";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Null when no account has signed in to the app, or it has signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String stored = store.getString(KEY_ACCOUNT, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            String photoUrl = json.optString("photoUrl", null);
            return new GoogleSignInAccount(json.getString("id"), json.optString("tokenId", null),
                    json.optString("displayName", null), photoUrl == null ? null : Uri.parse(photoUrl));
        } catch (JSONException e) {
            return null;
        }
    }
}
