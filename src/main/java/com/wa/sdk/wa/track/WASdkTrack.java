/*
 * The WINGA TRA component: posts each event, with the current user and role, to the SDK's server.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class WASdkTrack implements WAITrack {
    private static final String TAG = "WA_INTERFACE_4.9.0";
    private static final String CHANNEL = "WINGA";
    private static final String API_TRACK_EVENT = "/v1/track/event.do";

    /**
     * Nothing to keep: each event reads the user id from WASdkProperties, which calls this.
     */
    @Override
    public void setUserId(String userId) {
    }

    /**
     * Sends the event's WINGA name and values (its default values when WINGA has none of its own).
     * Once the server has taken a ghw_user_import with isFirstEnter 1, the role's first-enter
     * flag is saved, so WAUserImportEventV2 sends 0 for that user and server from then on.
     */
    @Override
    public void trackEvent(Context context, WAEvent event) {
        final String eventName = event.getChannelEventName(CHANNEL);
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(TAG, "WASdkTrack: event without name dropped");
            return;
        }
        Map<String, Object> values = event.getChannelEventValues(CHANNEL);
        if (values == null) {
            values = event.getDefaultEventValues();
        }
        WASdkProperties properties = WASdkProperties.getInstance();
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("userId", properties.getUserId());
        data.put("serverId", properties.getServerId());
        data.put("gameUserId", properties.getGameUserId());
        data.put("nickname", properties.getGameUserNickname());
        data.put("level", properties.getLevel());
        data.put("eventName", eventName);
        data.put("eventValue", event.getChannelValue(CHANNEL));
        data.put("eventParams", new JSONObject(values).toString());
        final String firstEnterKey = "ghw_user_import".equals(eventName) && "1".equals(String.valueOf(values.get("isFirstEnter")))
                ? "sp_key_ghw_event_first_enter_" + properties.getUserId() + "_" + properties.getServerId() : null;
        new HttpTask(API_TRACK_EVENT, HttpTask.getRequestParams(data), new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                LogUtil.d(TAG, "WASdkTrack: " + eventName + " sent");
                if (firstEnterKey != null) {
                    WASharedPrefHelper.newDefaultInstance().saveBoolean(firstEnterKey, true);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable throwable) {
                LogUtil.w(TAG, "WASdkTrack: " + eventName + " failed: " + code + " " + message);
            }
        }).execute();
    }
}
