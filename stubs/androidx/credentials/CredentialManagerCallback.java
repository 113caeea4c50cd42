/*
 * Stand-in for androidx.credentials.CredentialManagerCallback (Credential Manager): the result or
 * error of an asynchronous Credential Manager call.
 */
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
