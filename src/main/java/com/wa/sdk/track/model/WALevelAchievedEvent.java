/*
 * The role reached a level; the level also becomes the SDK's current one.
 */
package com.wa.sdk.track.model;

import com.wa.sdk.core.WACoreProxy;

public class WALevelAchievedEvent extends WAGhwEvent {

    public WALevelAchievedEvent(int level) {
        super(new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").addDefaultEventValue("level", level));
        WACoreProxy.setLevel(level);
    }
}
