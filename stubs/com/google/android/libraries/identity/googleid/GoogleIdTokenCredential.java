/*
 * Stand-in for com.google.android.libraries.identity.googleid.GoogleIdTokenCredential (Sign in
 * with Google for Credential Manager): a Google ID token credential, kept in its Bundle under the
 * library's keys; createFrom reads one back from a Credential's data.
 */
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_";

    private final String id;
    private final String idToken;
    private final String displayName;
    private final Uri profilePictureUri;

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        this.id = data.getString(KEY + "ID");
        this.idToken = data.getString(KEY + "ID_TOKEN");
        this.displayName = data.getString(KEY + "DISPLAY_NAME");
        this.profilePictureUri = data.getParcelable(KEY + "PROFILE_PICTURE_URI");
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data);
    }

    /** The account's email address. */
    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }
}
