/*
 * Stand-in for androidx.credentials.GetCredentialRequest (Credential Manager): the credential
 * options one getCredential call asks for.
 */
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;

    GetCredentialRequest(List<CredentialOption> credentialOptions) {
        this.credentialOptions = credentialOptions;
    }

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder() {
        }

        public Builder addCredentialOption(CredentialOption credentialOption) {
            options.add(credentialOption);
            return this;
        }

        /**
         * In this stub, `build()` accepts an empty option list and gives the request the builder's
         * own list, so options added afterwards also appear in the built request. The library's
         * request rejects an empty list with `IllegalArgumentException`.
         */
        public GetCredentialRequest build() {
            return new GetCredentialRequest(options);
        }
    }
}
