/*
 * Stand-in for androidx.credentials.exceptions.GetCredentialProviderConfigurationException (Credential Manager):
 * no credential provider is available or configured on the device.
 */
package androidx.credentials.exceptions;

public class GetCredentialProviderConfigurationException extends GetCredentialException {
    public GetCredentialProviderConfigurationException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
