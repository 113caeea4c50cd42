/*
 * Tracks the steps of a third-party platform login as SDK events: the start of a platform login
 * (ghw_initiated_platform_login) and the platform's answer (ghw_post_third_party_login, with the
 * result code and, for failures, the message). The events go to every enabled tracking channel
 * through WATrackProxy.
 */
package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

public final class LoginTrack {
    private static LoginTrack instance;

    private LoginTrack() {
    }

    public static synchronized LoginTrack getInstance() {
        if (instance == null) {
            instance = new LoginTrack();
        }
        return instance;
    }

    public void ghwInitiatedPlatformLogin(Activity activity, String platform) {
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_initiated_platform_login")
                .addDefaultEventValue("platform", platform)
                .build();
        WATrackProxy.trackEvent(context(activity), event);
    }

    public void ghwPostThirdPartyLogin(Activity activity, String platform, String code) {
        ghwPostThirdPartyLogin(activity, platform, code, null);
    }

    /**
     * code is "200" for success, "-100" for cancel and "-1" for failure; message explains a
     * failure and is left out when null.
     */
    public void ghwPostThirdPartyLogin(Activity activity, String platform, String code, String message) {
        WAEvent.Builder builder = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_third_party_login")
                .addDefaultEventValue("platform", platform)
                .addDefaultEventValue("code", code);
        if (message != null) {
            builder.addDefaultEventValue("message", message);
        }
        WATrackProxy.trackEvent(context(activity), builder.build());
    }

    /**
     * GoogleLogin.signIn tracks before it checks its activity, so a missing activity falls back
     * to the application context.
     */
    private static Context context(Activity activity) {
        return activity != null ? activity : WASdkProperties.getInstance().getApplicationContext();
    }
}
