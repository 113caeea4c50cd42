/*
 * Stand-in for androidx.credentials.exceptions.GetCredentialException (Credential Manager): the
 * base of the errors a getCredential call ends in.
 */
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    public GetCredentialException(CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
    }
}
