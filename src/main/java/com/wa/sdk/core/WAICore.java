/*
 * A platform's CORE component, initialized by WACoreProxy.initialize.
 */
package com.wa.sdk.core;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

public abstract class WAICore {

    public abstract void setDebugMode(boolean isDebug);

    public abstract void initialize(Activity activity);

    /**
     * Platforms with an in-app review override this; the others answer not supported.
     */
    public void openReview(Activity activity, WACallback<Boolean> callback) {
        if (callback != null) {
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "openReview not supported", null, null);
        }
    }
}
