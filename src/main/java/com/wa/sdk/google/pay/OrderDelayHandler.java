/*
 * Ends GoogleIab's order delay (no new purchase while it lasts) when its delayed message arrives.
 */
package com.wa.sdk.google.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class OrderDelayHandler extends Handler {

    private static final int MSG_ORDER_DELAY_END = 256;

    private final GoogleIab billing;

    OrderDelayHandler(GoogleIab billing) {
        super(Looper.getMainLooper());
        this.billing = billing;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_ORDER_DELAY_END) {
            billing.endOrderDelay();
        }
    }
}
