/*
 * The GOOGLE core component (GOOGLE/CORE): initialize prepares the Google sign-in, and openReview
 * opens the game's page in the Play Store so the player can rate it.
 */
package com.wa.sdk.gg;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAICore;

public class GoogleCore extends WAICore {

    /**
     * The Google module has no debug switch of its own; the SDK's log level applies.
     */
    @Override
    public void setDebugMode(boolean isDebug) {
    }

    @Override
    public void initialize(Activity activity) {
        GoogleLogin.getInstance().init(activity);
    }

    /**
     * Reports true once the store page has been opened; whether the player leaves a review there
     * is not known to the app. Without a store app the callback gets CODE_API_NOT_SUPPORTED.
     */
    @Override
    public void openReview(Activity activity, WACallback<Boolean> callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "no store app: " + e.getMessage(), false, e);
            }
            return;
        }
        LogUtil.d(GoogleLogin.getInstance(), "open review: " + intent.getData());
        if (callback != null) {
            callback.onSuccess(WACallback.CODE_SUCCESS, "open google play review success", true);
        }
    }
}
