/*
 * Handles the outcome of one consumeAsync call started by GooglePayReporter.consumeNextPurchase.
 * Each outcome clears the reporter's consuming flag and calls consumeNextPurchase so the queue
 * keeps draining, and the purchase is tracked only after a successful consume.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GooglePayConstants;

class ConsumeListener implements ConsumeResponseListener {

    final GooglePayReporter owner;
    final Purchase purchase;
    final ConsumeParams params;

    ConsumeListener(GooglePayReporter owner, Purchase purchase, ConsumeParams params) {
        this.owner = owner;
        this.purchase = purchase;
        this.params = params;
    }

    /**
     * OK clears the flag, starts the next purchase, then tracks this one. ITEM_NOT_OWNED is
     * treated as already consumed and moves on without tracking. Any other error retries once with
     * the same params when billing is connected; the retry's result clears the flag, tracks on OK
     * and advances the queue. With billing disconnected it clears the flag and advances at once.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            owner.consuming = false;
            LogUtil.d(GooglePayConstants.TAG, "谷歌支付消耗成功: " + purchase.toString());
            owner.consumeNextPurchase();
            // 消耗成功再采集事件
            owner.trackPurchaseEvent(purchase);
        } else {
            LogUtil.e(GooglePayConstants.TAG, "谷歌支付消耗异常: " + purchase.toString());
            // 商品已经被消耗
            if (BillingClient.BillingResponseCode.ITEM_NOT_OWNED == billingResult.getResponseCode()) {
                owner.consuming = false;
                owner.consumeNextPurchase();
                return;
            }
            // 消耗失败，重试1次
            if (GoogleIab.getInstance().isBillingConnected()) {
                GoogleIab.getInstance().getBillingClient().consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        owner.consuming = false;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 消耗成功再采集事件
                            owner.trackPurchaseEvent(purchase);
                        }
                        owner.consumeNextPurchase();
                    }
                });
            } else {
                owner.consuming = false;
                owner.consumeNextPurchase();
            }
        }
    }
}
