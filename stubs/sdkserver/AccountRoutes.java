/*
 * Stands in for the SDK server's account routes: the deletion request (apply, revoke), the identity
 * check, and the short URL of the user-center notice, with the notice page served there. State
 * lives in memory: the pending deletion of each user (its logins answer 4084 meanwhile, see
 * UserRoutes) and the identity each user proved first.
 */
package sdkserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {
    /** Days between the deletion request and the deletion. */
    static final int BUFFER_DAYS = 15;
    /** userId -> {apply_date, delete_date} of a pending deletion. */
    private static final Map<String, JSONObject> deletions = new ConcurrentHashMap<>();
    /** userId -> "realName|idCard" the user proved first. */
    private static final Map<String, String> identities = new ConcurrentHashMap<>();
    private static final AtomicInteger urlCount = new AtomicInteger();

    static void register(SdkServer s) {
        s.route("/v2/game/user/delete_apply.do", new String[]{"ghwToken", "userId"}, p -> {
            JSONObject refused = UserRoutes.checkToken(p);
            if (refused != null) {
                return refused;
            }
            String userId = p.get("userId");
            JSONObject pending = deletions.get(userId);
            if (pending == null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                long now = System.currentTimeMillis();
                pending = new JSONObject()
                        .put("apply_date", format.format(new Date(now)))
                        .put("delete_date", format.format(new Date(now + TimeUnit.DAYS.toMillis(BUFFER_DAYS))));
                deletions.put(userId, pending);
                UserRoutes.setDeletionPending(userId, true);
            }
            return SdkServer.ok(pending);
        });
        s.route("/v1/game/user/delete_revocation.do", new String[]{"userId"}, p -> {
            if (deletions.remove(p.get("userId")) == null) {
                return SdkServer.error(400, "no deletion request for user " + p.get("userId"));
            }
            UserRoutes.setDeletionPending(p.get("userId"), false);
            return SdkServer.ok(null);
        });
        s.route("/v1/game/user/identity_check.do", new String[]{"ghwToken", "userId", "realName", "idCard"}, p -> {
            JSONObject refused = UserRoutes.checkToken(p);
            if (refused != null) {
                return refused;
            }
            String realName = p.get("realName");
            String idCard = p.get("idCard");
            if (realName == null || realName.trim().isEmpty() || !isIdCard(idCard)) {
                return SdkServer.error(4037, "invalid real name or id card");
            }
            String identity = realName.trim() + "|" + idCard.toUpperCase(Locale.US);
            String known = identities.putIfAbsent(p.get("userId"), identity);
            if (known != null && !known.equals(identity)) {
                return SdkServer.error(4014, "identity does not match the account");
            }
            return SdkServer.ok(new JSONObject().put("userId", p.get("userId")).put("verified", true));
        });
        s.route("/v1/game/user/center_notice.do", new String[]{"ghwToken", "userId"}, p -> {
            JSONObject refused = UserRoutes.checkToken(p);
            if (refused != null) {
                return refused;
            }
            String code = SdkServer.md5(p.get("userId") + "#" + urlCount.incrementAndGet()).substring(0, 8);
            s.page("/s/" + code, "<html><body><h1>Notice</h1><p>User center notices for user " + p.get("userId")
                    + ".</p></body></html>");
            return SdkServer.ok(new JSONObject()
                    .put("short_url", "http://127.0.0.1:" + SdkServer.PORT + "/sdkapi/s/" + code));
        });
    }

    /** 18-character resident id: 17 digits and the ISO 7064 MOD 11-2 check character. */
    private static boolean isIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
