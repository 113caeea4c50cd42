/*
 * Builds the role-creation tracking event. The constructor prepares a WAEvent.Builder with the
 * event name plus nickname and register time as default values, passes it to WAGhwEvent, then logs
 * the inputs. Before building, the server ID, game user ID and nickname are handed to WACoreProxy.
 * The setters add optional attributes through addParam after construction.
 */
package com.wa.sdk.track.model;

import androidx.annotation.NonNull;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WACoreProxy;

/**
 * 角色创建
 */
public class WAUserCreateEvent extends WAGhwEvent {

    public WAUserCreateEvent(@NonNull String serverId, @NonNull String gameUserId,
                             @NonNull String nickname, long registerTime) {
        super(createBuilder(serverId, gameUserId, nickname, registerTime));
        LogUtil.i("WA_INTERFACE_4.9.0", "WAUserCreateEvent" +
                " - serverId: " + serverId +
                " , gameUserId:" + gameUserId +
                " , nickname:" + nickname +
                " , registerTime:" + registerTime);
    }

    /**
     * Static because this work must happen inside the super(...) argument: Java allows no
     * statements before the superclass constructor call, so the WACoreProxy calls run before
     * WAGhwEvent is constructed.
     */
    private static WAEvent.Builder createBuilder(
            @NonNull String serverId, @NonNull String gameUserId, String nickname, long registerTime) {
        // set param
        WACoreProxy.setServerId(serverId);
        WACoreProxy.setGameUserId(gameUserId);
        WACoreProxy.setNickname(nickname);
        // create builder
        WAEvent.Builder builder = new WAEvent.Builder();
        builder.setDefaultEventName("ghw_user_create");
        builder.addDefaultEventValue("nickname", nickname);
        // registerTime is stored as a boxed Long without conversion.
        builder.addDefaultEventValue("registerTime", registerTime);
        return builder;
    }

    public void setBindGameGold(int bindGameGold) {
        addParam("bindGameGold", bindGameGold);
    }

    public void setFighting(int fighting) {
        addParam("fighting", fighting);
    }

    public void setGameGold(int gameGold) {
        addParam("gameGold", gameGold);
    }

    public void setGender(int gender) {
        addParam("gender", gender);
    }

    public void setRoleType(String roleType) {
        addParam("roleType", roleType);
    }

    /**
     * true is sent as -1, false as 1.
     */
    public void setStatus(boolean success) {
        addParam("status", success ? -1 : 1);
    }

    public void setVip(int vip) {
        addParam("vip", vip);
    }
}
