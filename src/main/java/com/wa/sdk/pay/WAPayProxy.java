/*
 * Pay entry of the SDK; hands every call to the WINGA PAY component.
 */
package com.wa.sdk.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.model.WAPurchaseResult;

public final class WAPayProxy {

    private WAPayProxy() {
    }

    /**
     * Initializes the pay component (products and channel billing). Call after the core SDK has
     * been initialized.
     */
    public static void initialize(Activity activity, WACallback<WAResult> callback) {
        WAIPay pay = component(callback);
        if (pay != null) {
            pay.initialize(activity, callback);
        }
    }

    /**
     * Buys a WA product.
     *
     * @param productId WA product id
     * @param extInfo   game data passed back in the result
     */
    public static void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        WAIPay pay = component(callback);
        if (pay != null) {
            pay.payUI(activity, productId, extInfo, callback);
        }
    }

    private static WAIPay component(WACallback<?> callback) {
        WAIPay pay = WAComponentFactory.createComponent("WINGA", "PAY");
        if (pay == null && callback != null) {
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay component (WINGA PAY) not configured", null, null);
        }
        return pay;
    }
}
