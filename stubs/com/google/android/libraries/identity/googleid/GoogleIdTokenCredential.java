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

    private GoogleIdTokenCredential(String id, String idToken, String displayName, Uri profilePictureUri) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, toBundle(id, idToken, displayName, profilePictureUri));
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.profilePictureUri = profilePictureUri;
    }

    private static Bundle toBundle(String id, String idToken, String displayName, Uri profilePictureUri) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY + "ID", id);
        bundle.putString(KEY + "ID_TOKEN", idToken);
        bundle.putString(KEY + "DISPLAY_NAME", displayName);
        bundle.putParcelable(KEY + "PROFILE_PICTURE_URI", profilePictureUri);
        return bundle;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString(KEY + "ID"), data.getString(KEY + "ID_TOKEN"),
                data.getString(KEY + "DISPLAY_NAME"), data.getParcelable(KEY + "PROFILE_PICTURE_URI"));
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

    public static final class Builder {
        private String id = "";
        private String idToken = "";
        private String displayName;
        private Uri profilePictureUri;

        public Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setIdToken(String idToken) {
            this.idToken = idToken;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setProfilePictureUri(Uri profilePictureUri) {
            this.profilePictureUri = profilePictureUri;
            return this;
        }

        public GoogleIdTokenCredential build() {
            return new GoogleIdTokenCredential(id, idToken, displayName, profilePictureUri);
        }
    }
}
