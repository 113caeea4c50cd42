/*
 * Stand-in for androidx.credentials.exceptions.NoCredentialException (Credential Manager):
 * no credential matches the request.
 */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
