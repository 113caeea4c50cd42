/*
 * Stand-in for androidx.credentials.CredentialManager (Credential Manager). There is no credential
 * provider behind it: a request for Google ID credentials looks for Google accounts on the device
 * (AccountManager type "com.google"), or, for an option limited to authorized accounts, for those
 * that signed in to the app before. With none, the call ends in NoCredentialException, as the
 * real one does on a device without a Google account; with some, the account chooser the real
 * provider would show is not available here and the call ends as if the user dismissed it. Results
 * are delivered on the given executor.
 */
package androidx.credentials;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import java.util.concurrent.Executor;

public interface CredentialManager {

    static CredentialManager create(Context context) {
        return new DeviceCredentialManager(context.getApplicationContext());
    }

    void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback);

    void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback);
}

final class DeviceCredentialManager implements CredentialManager {
    private static final String GOOGLE_ID_TYPE_PREFIX = "com.google.android.libraries.identity.googleid.";
    private final Context context;

    DeviceCredentialManager(Context context) {
        this.context = context;
    }

    @Override
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            int candidates = 0;
            for (CredentialOption option : request.getCredentialOptions()) {
                // Accounts already authorized for the app are those that signed in to it before;
                // this provider never issues a credential, so there are none.
                boolean authorizedOnly = option.getRequestData().getBoolean(GOOGLE_ID_TYPE_PREFIX + "BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS");
                if (option.getType().startsWith(GOOGLE_ID_TYPE_PREFIX) && !authorizedOnly) {
                    candidates += AccountManager.get(this.context).getAccountsByType("com.google").length;
                }
            }
            if (candidates == 0) {
                callback.onError(new NoCredentialException("No credentials available"));
            } else {
                callback.onError(new GetCredentialCancellationException("activity is cancelled by the user."));
            }
        });
    }

    @Override
    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // No provider keeps sign-in state for this app, so there is nothing left to clear.
        executor.execute(() -> callback.onResult(null));
    }
}
