/*
 * Builds the older role-import event. A static helper passes the server ID, user ID, nickname and
 * level to WACoreProxy, then prepares a builder with the import event name and an isFirstEnter
 * flag. The constructor gives that builder to WAGhwEvent and then logs the inputs.
 */
package com.wa.sdk.track.model;

import androidx.annotation.NonNull;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WACoreProxy;

/**
 * 角色导入
 */
@Deprecated
public class WAUserImportEvent extends WAGhwEvent {

    public WAUserImportEvent(@NonNull String serverId, @NonNull String userId,
                             @NonNull String nickname, int level, boolean firstEnter) {
        super(createBuilder(serverId, userId, nickname, level, firstEnter));
        LogUtil.i("WA_INTERFACE_4.9.0", "WAUserImportEvent" +
                " - serverId: " + serverId +
                " , gameUserId:" + userId +
                " , nickname:" + nickname +
                " , level:" + level +
                " , isFirstEnter:" + firstEnter);
    }

    private static WAEvent.Builder createBuilder(String serverId,
                    String gameUserId, String nickname, int level, boolean firstEnter) {
        // set param
        WACoreProxy.setServerId(serverId);
        WACoreProxy.setGameUserId(gameUserId);
        WACoreProxy.setNickname(nickname);
        WACoreProxy.setLevel(level);
        // create builder
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName("ghw_user_import");
        // The flag is sent as an integer, 1 for true and 0 for false, not as a boolean.
        builder.addDefaultEventValue("isFirstEnter", firstEnter ? 1 : 0);
        return builder;
    }
}
