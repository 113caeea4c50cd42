/*
 * Stand-in for androidx.credentials.exceptions.ClearCredentialProviderConfigurationException
 * (Credential Manager): no credential provider is available or configured to clear the state.
 */
package androidx.credentials.exceptions;

public class ClearCredentialProviderConfigurationException extends ClearCredentialException {
    public ClearCredentialProviderConfigurationException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
