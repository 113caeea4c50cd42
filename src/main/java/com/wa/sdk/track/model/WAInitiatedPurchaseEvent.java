/*
 * The player opened a purchase.
 */
package com.wa.sdk.track.model;

public class WAInitiatedPurchaseEvent extends WAGhwEvent {

    public WAInitiatedPurchaseEvent() {
        super(new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment"));
    }
}
