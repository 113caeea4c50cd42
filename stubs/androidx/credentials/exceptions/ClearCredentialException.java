/*
 * Stand-in for androidx.credentials.exceptions.ClearCredentialException (Credential Manager): the
 * base of the errors a clearCredentialState call ends in.
 */
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
    public ClearCredentialException(CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
    }
}
