/*
 * Sends user-info messages (id 5) and WAEvent objects through the activity, then reads what
 * reaches the tracking server from TrackRoutes.events, which setUp empties after starting and
 * initialising the SDK. Events arrive some time after they are sent, so received(n) polls until at
 * least n are there. A short sleep afterwards lets any extra event land before the exact count is
 * checked. The tests cover how each dataType maps to an event name, the first-enter flag kept per
 * user and server in default shared preferences, channel-specific names and values, and the global
 * tracking switch.
 */
package com.wa.sdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.TrackRoutes;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private SDKAppActivity app;

    @Before
    public void setUp() {
        app = SdkTestSupport.startApp();
        SdkTestSupport.initSdk(app);
        TrackRoutes.events.clear();
    }

    @Test
    public void userInfoTracksEachActionToWinga() throws Exception {
        userInfo("ENTER_SERVER", 1);
        // This is the first enter for this user and server, so isFirstEnter is 1, and the " s1 "
        // that userInfo sends arrives trimmed as "s1".
        JSONObject enter = received(1).get(0);
        assertEquals("s1", enter.getString("serverId"));
        assertEquals("r1", enter.getString("gameUserId"));
        assertEquals(1, enter.getJSONObject("eventParams").getInt("isFirstEnter"));
        userInfo("CREATE_ROLE", 1);
        userInfo("LEVEL_UP", 7);
        userInfo("UPDATE_NAME", 7);
        userInfo("PURCHASE", 7);
        userInfo("LOGIN", 7);
        userInfo("ROLE_LOGOUT", 7);
        userInfo("COMPLETED_GUIDE", 7);
        // Eight messages in all produce only six events, so two of them track nothing; the sleep
        // gives a late seventh event time to show before the size check.
        List<JSONObject> events = received(6);
        Thread.sleep(300);
        assertEquals(6, TrackRoutes.events.size());
        List<String> names = new ArrayList<>();
        JSONObject levelUp = null;
        for (JSONObject event : events) {
            names.add(event.getString("eventName"));
            if ("ghw_level_achieved".equals(event.getString("eventName"))) {
                levelUp = event;
            }
        }
        // Sorting the names keeps the check independent of the order in which events arrive.
        names.sort(null);
        assertEquals(Arrays.asList("ghw_initiated_payment", "ghw_level_achieved", "ghw_tutorial_completed",
                "ghw_user_create", "ghw_user_import", "ghw_user_info_update"), names);
        assertEquals(7, levelUp.getJSONObject("eventParams").getInt("level"));
        // The level is sent twice: as the int 7 inside eventParams and as the string "7" at the
        // top level.
        assertEquals("7", levelUp.getString("level"));
        // Somewhere in this flow the activity has asked for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        // An unknown dataType throws IllegalArgumentException, and a LEVEL_UP message without the
        // other fields throws a RuntimeException.
        assertThrows(IllegalArgumentException.class, () -> userInfo("DANCE", 7));
        assertThrows(RuntimeException.class, () -> app.onClientMsg(new JSONObject("{\"id\":5,\"dataType\":\"LEVEL_UP\"}")));
    }

    @Test
    public void firstEnterIsSentOncePerUserAndServer() throws Exception {
        userInfo("ENTER_SERVER", 1);
        assertEquals(1, received(1).get(0).getJSONObject("eventParams").getInt("isFirstEnter"));
        // The key joins the user id "-1" (no login) and server "s1"; the test must wait for it to
        // be written, or the second enter could still report 1.
        SdkTestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sp_key_ghw_event_first_enter_-1_s1", false));
        userInfo("ENTER_SERVER", 1);
        assertEquals(0, received(2).get(1).getJSONObject("eventParams").getInt("isFirstEnter"));
    }

    @Test
    public void eventChannelSwitchesAndTrackingSwitch() throws Exception {
        new WAEvent.Builder().setDefaultEventName("d").addDefaultEventValue("x", 1)
                .setChannelEventName("WINGA", "w_name").addChannelEventValue("WINGA", "k", "v").build().track(app);
        // A WINGA-specific name and value replace the defaults for that channel, so "d" and the x
        // value never reach the server.
        JSONObject named = received(1).get(0);
        assertEquals("w_name", named.getString("eventName"));
        assertEquals("{\"k\":\"v\"}", named.getJSONObject("eventParams").toString());
        // The event disabled for WINGA and the event sent while tracking is off both stay away, so
        // only "w_name" and "last" arrive, which makes two.
        WATrackProxy.trackEvent(app, new WAEvent.Builder().setDefaultEventName("off").disableChannel("WINGA").build());
        WASdkProperties.getInstance().setTrackingEnable(false);
        new WAEvent.Builder().setDefaultEventName("dropped").build().track(app);
        WASdkProperties.getInstance().setTrackingEnable(true);
        new WAEvent.Builder().setDefaultEventName("last").build().track(app);
        received(2);
        Thread.sleep(300);
        assertEquals("last", TrackRoutes.events.get(TrackRoutes.events.size() - 1).getString("eventName"));
        assertEquals(2, TrackRoutes.events.size());
    }

    private void userInfo(String dataType, int level) throws JSONException {
        app.onClientMsg(new JSONObject().put("id", 5).put("dataType", dataType).put("serverId", " s1 ").put("gameUserId", "r1")
                .put("nickname", "Nick").put("level", level).put("registerTime", 1700000000L).put("vip", 2));
    }

    private static List<JSONObject> received(int count) {
        SdkTestSupport.waitFor(() -> TrackRoutes.events.size() >= count);
        return new ArrayList<>(TrackRoutes.events);
    }
}
