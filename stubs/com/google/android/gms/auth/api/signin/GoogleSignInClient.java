/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Play services auth):
 * the intent of Play services' Google sign-in screen for the client's options, and sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.context = activity.getApplicationContext();
        this.options = options;
    }

    /**
     * Play services' sign-in screen (SignInHubActivity, declared by the library's manifest). It
     * answers RESULT_OK after storing the chosen account, RESULT_CANCELED otherwise.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setClassName(context, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        intent.putExtra("serverClientId", options.serverClientId);
        return intent;
    }

    public Task<Void> signOut() {
        context.getSharedPreferences(GoogleSignIn.STORE, Context.MODE_PRIVATE).edit().remove(GoogleSignIn.KEY_ACCOUNT).apply();
        return Tasks.forResult(null);
    }
}
