/*
 * A platform's TRA component: receives the SDK user id and the events WATrackProxy sends it.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

public interface WAITrack {

    void setUserId(String userId);

    void trackEvent(Context context, WAEvent event);
}
