/*
 * The role's details changed; the nickname also becomes the SDK's current one.
 */
package com.wa.sdk.track.model;

import com.wa.sdk.core.WACoreProxy;

public class WAUserInfoUpdateEvent extends WAGhwEvent {

    public WAUserInfoUpdateEvent(String nickname) {
        super(new WAEvent.Builder().setDefaultEventName("ghw_user_info_update").addDefaultEventValue("nickname", nickname));
        WACoreProxy.setNickname(nickname);
    }

    public void setVip(int vip) {
        addParam("vip", vip);
    }
}
