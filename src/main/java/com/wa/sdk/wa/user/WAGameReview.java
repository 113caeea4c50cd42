/*
 * The game review prompt of the WINGA user component: a three-answer dialog over the game. Give
 * feedback opens the customer-service help (when it is switched on) and reports onOpenAiHelp; no
 * thanks (or Back, or cancelling the review) reports onReject; rate opens the review through the
 * GOOGLE CORE component and reports onReviewComplete, or onError when that is missing or fails.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WACscProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.wa.R;

public final class WAGameReview {

    private static final String TAG = "WA_INTERFACE_4.9.0";

    private WAGameReview() {
    }

    /**
     * With no one logged in the prompt does not open and the callback gets onError(CODE_NOT_LOGIN).
     */
    public static void open(Activity activity, WAGameReviewCallback callback) {
        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "user not login");
            }
            return;
        }
        DialogInterface.OnCancelListener reject = dialog -> {
            if (callback != null) {
                callback.onReject();
            }
        };
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.wa_sdk_review_title)
                .setMessage(R.string.wa_sdk_review_content)
                .setPositiveButton(R.string.wa_sdk_review_rate, (dialog, which) -> rate(activity, callback))
                .setNeutralButton(R.string.wa_sdk_review_feedback, (dialog, which) -> feedback(callback))
                .setNegativeButton(R.string.wa_sdk_review_reject, (dialog, which) -> reject.onCancel(dialog))
                .setOnCancelListener(reject)
                .show());
    }

    private static void feedback(WAGameReviewCallback callback) {
        if (WACscProxy.isOpenAiHelp()) {
            WACscProxy.openAiHelpV2();
        }
        if (callback != null) {
            callback.onOpenAiHelp();
        }
    }

    private static void rate(Activity activity, WAGameReviewCallback callback) {
        WAUserProxy.openReview(activity, new WACallback<Boolean>() {
            @Override
            public void onSuccess(int code, String message, Boolean data) {
                if (callback != null) {
                    callback.onReviewComplete();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onReject();
                }
            }

            @Override
            public void onError(int code, String message, Boolean data, Throwable throwable) {
                LogUtil.d(TAG, "review unavailable: " + code + ", " + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }
}
