/*
 * Logs the steps of the Google Play pay flow (initialize, purchase, result...).
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GooglePayConstants;

final class PayLogger {

    private PayLogger() {
    }

    static void log(String stage, String message) {
        LogUtil.i(GooglePayConstants.TAG, "PayFlow", "[" + stage + "] " + message);
    }
}
