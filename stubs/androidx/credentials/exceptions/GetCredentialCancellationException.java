/*
 * Stand-in for androidx.credentials.exceptions.GetCredentialCancellationException (Credential Manager):
 * the user cancelled the request.
 */
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
