/*
 * Stand-in for androidx.credentials.ClearCredentialStateRequest (Credential Manager): asks the
 * credential providers to clear the user's sign-in state for this app.
 */
package androidx.credentials;

public final class ClearCredentialStateRequest {
    public ClearCredentialStateRequest() {
    }
}
