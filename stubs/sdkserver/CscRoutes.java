/*
 * Customer-service part of the SDK server stand-in: each player's unread help messages, and the
 * count of them for the player a login token belongs to.
 */
package sdkserver;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CscRoutes {

    /** Unread help messages per WA user id; tests put messages here. */
    public static final Map<String, List<String>> unreadMessages = new ConcurrentHashMap<>();

    static void register(SdkServer s) {
        s.route("/v1/csc/unread_count.do", new String[]{"ghwToken", "userId"}, p -> {
            JSONObject refused = UserRoutes.checkToken(p);
            if (refused != null) {
                return refused;
            }
            String userId = p.get("userId");
            List<String> messages = unreadMessages.get(userId);
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("count", messages == null ? 0 : messages.size());
            return SdkServer.ok(data);
        });
    }
}
