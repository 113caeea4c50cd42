/*
 * The process-wide table of activity-result callbacks, keyed by request code. Request codes come
 * from RequestCodeOffset so the SDK's codes stay apart from the host's.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class WACallbackManagerImpl implements WACallbackManager {
    private static WACallbackManagerImpl mInstance;
    /**
     * Guarded by this instance's lock.
     */
    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public enum RequestCodeOffset {
        AccountDeletion;

        /**
         * Codes start at this offset and follow the constants' order: AccountDeletion, ordinal 0,
         * gets 0x7a00, and a next constant would get 0x7a01.
         */
        private static final int OFFSET = 0x7a00;

        public int toRequestCode() {
            return OFFSET + ordinal();
        }
    }

    private WACallbackManagerImpl() {
    }

    /**
     * Created lazily on first use, once per process.
     */
    static synchronized WACallbackManagerImpl getInstance() {
        if (mInstance == null) {
            mInstance = new WACallbackManagerImpl();
        }
        return mInstance;
    }

    @Override
    public synchronized void registerCallbackImpl(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        // Only the lookup holds the lock; the callback runs after it is released, so it does not
        // block registrations from other threads.
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        // False both when nothing is registered and when the callback declines the result.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
