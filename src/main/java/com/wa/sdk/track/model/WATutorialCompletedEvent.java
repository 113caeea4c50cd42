/*
 * The player finished the tutorial.
 */
package com.wa.sdk.track.model;

public class WATutorialCompletedEvent extends WAGhwEvent {

    public WATutorialCompletedEvent() {
        super(new WAEvent.Builder().setDefaultEventName("ghw_tutorial_completed"));
    }
}
