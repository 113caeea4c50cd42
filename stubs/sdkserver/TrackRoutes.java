/*
 * Server stand-in: the WINGA tracking endpoint. Every accepted event is kept in events, in
 * arrival order, with its eventParams parsed.
 */
package sdkserver;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event is stored only after its eventParams parses as JSON. If eventParams is not JSON, the
 * handler throws, and the caller answers with code 500.
 */
public final class TrackRoutes {
    private static final String[] SIGNED = {"userId", "serverId", "gameUserId", "nickname", "level", "eventName", "eventValue", "eventParams"};
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();

    static void register(SdkServer s) {
        s.route("/v1/track/event.do", SIGNED, params -> {
            String eventName = params.get("eventName");
            if (eventName == null || eventName.isEmpty()) {
                return SdkServer.error(400, "eventName missing");
            }
            JSONObject event = new JSONObject();
            for (String field : SIGNED) {
                event.put(field, params.get(field));
            }
            event.put("eventParams", new JSONObject(params.get("eventParams")));
            events.add(event);
            JSONObject data = new JSONObject();
            data.put("eventName", eventName);
            data.put("count", events.size());
            return SdkServer.ok(data);
        });
    }
}
