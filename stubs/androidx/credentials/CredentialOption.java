/*
 * Stand-in for androidx.credentials.CredentialOption (Credential Manager): one kind of credential a
 * GetCredentialRequest asks for, named by its type, with the request data a provider reads.
 */
package androidx.credentials;

import android.os.Bundle;

public abstract class CredentialOption {
    private final String type;
    private final Bundle requestData;

    protected CredentialOption(String type, Bundle requestData) {
        this.type = type;
        this.requestData = requestData;
    }

    public String getType() {
        return type;
    }

    public Bundle getRequestData() {
        return requestData;
    }
}
