/*
 * Stand-in for androidx.credentials.CustomCredential (Credential Manager): the base of credentials
 * defined outside the library, such as Google ID token credentials.
 */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
