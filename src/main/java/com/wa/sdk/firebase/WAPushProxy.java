/*
 * Public entry of the push module: the Firebase push token that FirebasePushManager.init obtained.
 */
package com.wa.sdk.firebase;

import com.wa.sdk.firebase.push.FirebasePushManager;

public class WAPushProxy {

    /**
     * 获取Firebase推送token，FirebasePushManager未初始化或token未返回时为null
     */
    public static String getFireabseDeviceToken() {
        return FirebasePushManager.getInstance().getToken();
    }
}
