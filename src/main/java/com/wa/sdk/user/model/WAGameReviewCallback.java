/*
 * Told how the game review ended: an error, help opened, the player declined, or the review done.
 */
package com.wa.sdk.user.model;

/**
 * 游戏评价回调
 */
public interface WAGameReviewCallback {
    void onError(int code, String msg);

    void onOpenAiHelp();

    void onReject();

    void onReviewComplete();
}
