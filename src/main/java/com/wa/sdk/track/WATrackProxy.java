/*
 * Sends an event to every configured TRA component; the component's platform name is the event's
 * channel, e.g. "WINGA" or "FIREBASE".
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

public final class WATrackProxy {
    private static final String TAG = "WA_INTERFACE_4.9.0";

    private WATrackProxy() {
    }

    /**
     * Nothing is sent while tracking is switched off; a channel the event disables is skipped.
     */
    public static void trackEvent(Context context, WAEvent event) {
        WASdkProperties properties = WASdkProperties.getInstance();
        if (!properties.isTrackingEnabled()) {
            LogUtil.w(TAG, "Tracking disabled, event dropped: " + event.getDefaultEventName());
            return;
        }
        for (WAComponent component : properties.getComponentsByModule("TRA").values()) {
            String channel = component.getPlaf();
            if (!event.isChannelEnabled(channel)) {
                LogUtil.d(TAG, "Event " + event.getDefaultEventName() + " disabled for " + channel);
                continue;
            }
            WAITrack track = WAComponentFactory.createComponent(channel, component.getModule());
            if (track != null) {
                track.trackEvent(context, event);
            }
        }
    }
}
