/*
 * Stand-in for the SDK server's user endpoints: guest and platform login, the cached-session
 * (token) login, token refresh, bound platform accounts, real-name status and role data. Users,
 * tokens and bindings live in memory. A token lives TOKEN_TTL on the server's clock and may be
 * refreshed until REFRESH_LIMIT after it was issued; advanceClock moves that clock forward.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state sits in static maps, so it is shared by every SdkServer and lasts for the life of the
 * process; tokens are never purged, only judged by age through now(). Except for the login and
 * refresh routes, each route first calls checkToken and only then looks up USERS. That is why a
 * token that is valid and belongs to the request's userId also guarantees that the user exists.
 * For example, a token issued at time t starts answering 4030 after advanceClock(TOKEN_TTL + 1),
 * yet refresh_token still accepts it until t + REFRESH_LIMIT. A refresh removes the old token and
 * issues a new one with a fresh issuedAt, so both clocks restart. create_guest always makes a new
 * user and replaces that device's guest mapping, while a GUEST login reuses the mapping. A GUEST
 * login also requires platformUserId to equal clientId. isGuestAccount is true whenever no
 * platform is bound.
 */
public final class UserRoutes {
    public static final int CODE_TOKEN_EXPIRED = 4030;
    public static final int CODE_TOKEN_INVALID = 4036;
    public static final long TOKEN_TTL = 2L * 3600_000L;
    public static final long REFRESH_LIMIT = 7L * 24 * 3600_000L;

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** client id -> user id of that device's guest account */
    private static final Map<String, String> GUESTS = new ConcurrentHashMap<>();
    /** platform + ":" + platform user id -> user id */
    private static final Map<String, String> BINDINGS = new ConcurrentHashMap<>();
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    private static volatile long clockOffset;
    private static int nextUserId = 100000;

    private static final class User {
        final String id;
        final Map<String, String> bound = new ConcurrentHashMap<>();
        final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
        /** platform -> the platform user id this account last logged in with */
        final Map<String, String> platformUserIds = new ConcurrentHashMap<>();
        volatile int realNameStatus;
        volatile boolean deletionPending;

        User(String id) {
            this.id = id;
        }
    }

    private static final class Token {
        final String userId;
        final String platform;
        final long issuedAt;

        Token(String userId, String platform, long issuedAt) {
            this.userId = userId;
            this.platform = platform;
            this.issuedAt = issuedAt;
        }
    }

    private UserRoutes() {
    }

    static void register(SdkServer s) {
        s.route("/v1/user/login.do", new String[]{"platform", "platformUserId", "platformToken", "clientGaid", "extInfo"}, UserRoutes::login);
        s.route("/v1/user/create_guest.do", new String[]{}, p -> {
            User user = newUser();
            GUESTS.put(p.get("clientId"), user.id);
            return loginAnswer(user, "GUEST", p.get("clientId"));
        });
        s.route("/v1/user/token_login.do", new String[]{"userId", "ghwToken"}, p -> {
            JSONObject refused = checkToken(p);
            if (refused != null) {
                return refused;
            }
            Token token = TOKENS.get(p.get("ghwToken"));
            User user = USERS.get(token.userId);
            return answer(user, token.platform, p.get("ghwToken"), user.platformUserIds.get(token.platform));
        });
        s.route("/v1/user/refresh_token.do", new String[]{"userId", "ghwToken"}, p -> {
            Token old = TOKENS.get(p.get("ghwToken"));
            if (old == null || !old.userId.equals(p.get("userId")) || now() - old.issuedAt > REFRESH_LIMIT) {
                return SdkServer.error(CODE_TOKEN_INVALID, "token can not be refreshed, please login again");
            }
            TOKENS.remove(p.get("ghwToken"));
            JSONObject data = new JSONObject();
            data.put("userId", old.userId);
            data.put("token", issue(old.userId, old.platform));
            return SdkServer.ok(data);
        });
        s.route("/v1/user/bind.do", new String[]{"ghwToken", "userId", "platform", "platformUserId", "platformToken"}, p -> {
            JSONObject refused = checkToken(p);
            if (refused == null) {
                refused = checkPlatform(p.get("platform"), p.get("platformUserId"), p.get("platformToken"));
            }
            if (refused != null) {
                return refused;
            }
            User user = USERS.get(p.get("userId"));
            String key = p.get("platform") + ":" + p.get("platformUserId");
            String owner = BINDINGS.get(key);
            if (owner != null && !owner.equals(user.id)) {
                return SdkServer.error(4018, "platform account is bound by another user");
            }
            if (user.bound.containsKey(p.get("platform"))) {
                return SdkServer.error(4015, "platform already bound");
            }
            user.bound.put(p.get("platform"), p.get("platformUserId"));
            BINDINGS.put(key, user.id);
            return SdkServer.ok(bound(user));
        });
        s.route("/v1/user/unbind.do", new String[]{"ghwToken", "userId", "platform", "platformUserId"}, p -> {
            JSONObject refused = checkToken(p);
            if (refused != null) {
                return refused;
            }
            User user = USERS.get(p.get("userId"));
            if (!p.get("platformUserId").equals(user.bound.get(p.get("platform")))) {
                return SdkServer.error(4017, "platform account not bound to this user");
            }
            // The last bound platform cannot be unbound unless the user is some device's guest
            // account, so a user is never left with no way to log in. For example, a guest that
            // bound GOOGLE may unbind it, and afterwards reports isGuestAccount true again.
            if (user.bound.size() == 1 && !GUESTS.containsValue(user.id)) {
                return SdkServer.error(4049, "the only login of this account can not be unbound");
            }
            user.bound.remove(p.get("platform"));
            BINDINGS.remove(p.get("platform") + ":" + p.get("platformUserId"));
            return SdkServer.ok(bound(user));
        });
        s.route("/v1/user/bound_accounts.do", new String[]{"ghwToken", "userId"}, p -> {
            JSONObject refused = checkToken(p);
            return refused != null ? refused : SdkServer.ok(bound(USERS.get(p.get("userId"))));
        });
        s.route("/v1/user/realname.do", new String[]{"ghwToken", "userId"}, p -> {
            JSONObject refused = checkToken(p);
            if (refused != null) {
                return refused;
            }
            JSONObject data = new JSONObject();
            data.put("userId", p.get("userId"));
            data.put("realNameStatus", USERS.get(p.get("userId")).realNameStatus);
            return SdkServer.ok(data);
        });
        s.route("/v1/user/role.do", new String[]{"ghwToken", "userId", "roleData"}, p -> {
            JSONObject refused = checkToken(p);
            if (refused != null) {
                return refused;
            }
            JSONObject role = new JSONObject(p.get("roleData"));
            User user = USERS.get(p.get("userId"));
            user.roles.put(role.optString("serverId") + "|" + role.optString("gameUserId"), role);
            JSONObject data = new JSONObject();
            data.put("roles", user.roles.size());
            return SdkServer.ok(data);
        });
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        String platform = p.get("platform");
        User user;
        if ("GUEST".equals(platform)) {
            if (!p.get("clientId").equals(p.get("platformUserId"))) {
                return SdkServer.error(4013, "guest identity does not match this device");
            }
            String id = GUESTS.get(p.get("clientId"));
            user = id == null ? null : USERS.get(id);
            if (user == null) {
                user = newUser();
                GUESTS.put(p.get("clientId"), user.id);
            }
        } else {
            JSONObject refused = checkPlatform(platform, p.get("platformUserId"), p.get("platformToken"));
            if (refused != null) {
                return refused;
            }
            String id = BINDINGS.get(platform + ":" + p.get("platformUserId"));
            user = id == null ? null : USERS.get(id);
            if (user == null) {
                user = newUser();
                user.bound.put(platform, p.get("platformUserId"));
                BINDINGS.put(platform + ":" + p.get("platformUserId"), user.id);
            }
        }
        return loginAnswer(user, platform, p.get("platformUserId"));
    }

    private static JSONObject loginAnswer(User user, String platform, String platformUserId) throws Exception {
        user.platformUserIds.put(platform, platformUserId);
        return answer(user, platform, issue(user.id, platform), platformUserId);
    }

    /** The login data; an account waiting for deletion answers 4084 with the same data. */
    private static JSONObject answer(User user, String platform, String token, String platformUserId) throws Exception {
        JSONObject data = bound(user);
        data.put("token", token);
        data.put("platform", platform);
        data.putOpt("platformUserId", platformUserId);
        data.put("isGuestAccount", user.bound.isEmpty());
        data.put("realNameStatus", user.realNameStatus);
        if (user.deletionPending) {
            JSONObject res = SdkServer.error(4084, "account is waiting for deletion");
            res.put("data", data);
            return res;
        }
        return SdkServer.ok(data);
    }

    private static JSONObject bound(User user) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : user.bound.entrySet()) {
            list.put(new JSONObject().put("platform", e.getKey()).put("platformUserId", e.getValue()));
        }
        return new JSONObject().put("userId", user.id).put("accounts", list);
    }

    /** Only GOOGLE is a known platform: its token is an ID token (JWT) whose "sub" is the user id. */
    private static JSONObject checkPlatform(String platform, String platformUserId, String platformToken) {
        if (!"GOOGLE".equals(platform)) {
            return SdkServer.error(4023, "platform not supported: " + platform);
        }
        try {
            String[] parts = platformToken.split("\\.");
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (!payload.optString("sub").isEmpty() && payload.optString("sub").equals(platformUserId)) {
                return null;
            }
        } catch (Exception ignored) {
            // not a JWT
        }
        return SdkServer.error(4013, "platform token verify failed");
    }

    /** Null when the request's token is live and belongs to its user, else the refusal. */
    static JSONObject checkToken(Map<String, String> p) {
        return checkToken(p, true);
    }

    /** As above; with ownUser false the token may be any live session's. */
    static JSONObject checkToken(Map<String, String> p, boolean ownUser) {
        Token token = TOKENS.get(String.valueOf(p.get("ghwToken")));
        if (token == null || ownUser && !token.userId.equals(p.get("userId"))) {
            return SdkServer.error(CODE_TOKEN_INVALID, "token invalid");
        }
        if (now() - token.issuedAt > TOKEN_TTL) {
            return SdkServer.error(CODE_TOKEN_EXPIRED, "token expired");
        }
        return null;
    }

    private static synchronized User newUser() {
        User user = new User(String.valueOf(nextUserId++));
        USERS.put(user.id, user);
        return user;
    }

    private static String issue(String userId, String platform) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, new Token(userId, platform, now()));
        return token;
    }

    private static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** The user a live (known, unexpired) token belongs to, else null. */
    public static String userIdForToken(String token) {
        Token t = token == null ? null : TOKENS.get(token);
        return t == null || now() - t.issuedAt > TOKEN_TTL ? null : t.userId;
    }

    /** Moves the server's clock forward (tokens age). */
    public static void advanceClock(long millis) {
        clockOffset += millis;
    }

    public static void setRealNameStatus(String userId, int status) {
        USERS.get(userId).realNameStatus = status;
    }

    /** Marks a user as waiting for deletion (its logins answer 4084) or clears the mark. */
    public static void setDeletionPending(String userId, boolean pending) {
        USERS.get(userId).deletionPending = pending;
    }

    /** The role data last submitted per server and game user, for the given user. */
    public static Map<String, JSONObject> rolesOf(String userId) {
        return USERS.get(userId).roles;
    }
}
