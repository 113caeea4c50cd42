/*
 * Builds the same role-import event as WAUserImportEvent, but works out isFirstEnter itself from
 * the level and a stored per-user, per-server flag instead of taking it from the caller. The
 * static helper sets the WACoreProxy values, computes the flag, logs, and returns the builder that
 * the constructor passes to WAGhwEvent.
 */
package com.wa.sdk.track.model;

import androidx.annotation.NonNull;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;

/**
 * 角色导入
 */
public class WAUserImportEventV2 extends WAGhwEvent {

    public WAUserImportEventV2(@NonNull String serverId, @NonNull String userId,
                               @NonNull String nickname, int level) {
        super(createBuilder(serverId, userId, nickname, level));
    }

    private static WAEvent.Builder createBuilder(String serverId,
                     String gameUserId, String nickname, int level) {
        // set param
        WACoreProxy.setServerId(serverId);
        WACoreProxy.setGameUserId(gameUserId);
        WACoreProxy.setNickname(nickname);
        WACoreProxy.setLevel(level);
        // do level check
        boolean isFirstEnter = (level == 0 || level == 1);
        if (isFirstEnter) {
            // The key combines the SDK user ID with serverId, so the same user on two servers is
            // tracked separately.
            String spKey = "sp_key_ghw_event_first_enter_"
                    + WASdkProperties.getInstance().getUserId()
                    + "_" + serverId;
            // This helper only reads the flag. With no stored entry, the default false makes a
            // level 1 import count as a first entry and send 1.
            boolean alreadySent = WASharedPrefHelper.newDefaultInstance().getBoolean(spKey, false);
            // 如果原记录为true表示已发送过，所以取反
            isFirstEnter = !alreadySent;
            LogUtil.d("WA_INTERFACE_4.9.0", "WAUserImportEventV2" +
                    " - check first enter: " + isFirstEnter + ", level: " + level
                    + ", spKey: " + spKey + ", isSend: " + alreadySent);
        }
        LogUtil.i("WA_INTERFACE_4.9.0", "WAUserImportEventV2" +
                " - serverId: " + serverId +
                " , gameUserId: " + gameUserId +
                " , nickname: " + nickname +
                " , level: " + level +
                " , isFirstEnter: " + isFirstEnter);
        // create builder
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName("ghw_user_import");
        builder.addDefaultEventValue("isFirstEnter", isFirstEnter ? 1 : 0);
        return builder;
    }
}
