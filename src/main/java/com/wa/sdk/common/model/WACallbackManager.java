/*
 * Routes activity results to the SDK part that started the activity: a part registers a callback
 * under its request code, and WACommonProxy.onActivityResult hands each result to it.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

public interface WACallbackManager {

    /**
     * Returns true when the result was consumed.
     */
    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    static WACallbackManager getInstance() {
        return WACallbackManagerImpl.getInstance();
    }

    /**
     * A later registration for the same request code replaces the earlier one.
     */
    void registerCallbackImpl(int requestCode, Callback callback);

    /**
     * False when no callback is registered for the request code.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
