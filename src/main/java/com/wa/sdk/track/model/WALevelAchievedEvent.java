/*
 * The role reached a level; the level also becomes the SDK's current one.
 */
package com.wa.sdk.track.model;

import com.wa.sdk.core.WACoreProxy;

public class WALevelAchievedEvent extends WAGhwEvent {

    public WALevelAchievedEvent(int level) {
        super(createBuilder(level));
    }

    private static WAEvent.Builder createBuilder(int level) {
        WACoreProxy.setLevel(level);
        return new WAEvent.Builder()
                .setDefaultEventName("ghw_level_achieved")
                .addDefaultEventValue("level", level);
    }
}
