/*
 * The current login session, which WASdkLogin saves and restores: WA user, token, platform,
 * real-name status and the bound platform accounts.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.user.model.WABindResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录会话：WA 用户、token、登录平台、实名状态和已绑定的平台账号
 */
public class WALoginSession {
    private String userId;
    private String token;
    private String platform;
    private String platformUserId;
    private boolean guestAccount;
    private int userRealNameStatus;
    /**
     * Starts empty and is replaced, not changed in place, by setBoundAccounts; the getter hands
     * out that live list.
     */
    private List<WABindResult> boundAccounts = new ArrayList<>();

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token has a setter of its own: a restored session takes it from its own stored key, and
     * a token refresh swaps it alone.
     */
    void setToken(String token) {
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public boolean isGuestAccount() {
        return guestAccount;
    }

    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    void setUserRealNameStatus(int status) {
        this.userRealNameStatus = status;
    }

    public List<WABindResult> getBoundAccounts() {
        return boundAccounts;
    }

    /** Reads the "accounts" list of a server answer. */
    void setBoundAccounts(JSONObject data) {
        List<WABindResult> list = new ArrayList<>();
        JSONArray accounts = data.optJSONArray("accounts");
        // A missing "accounts" array leaves an empty list; each entry takes the session's current
        // userId, and optString gives "" for a missing field.
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            list.add(new WABindResult(userId, account.optString("platform"), account.optString("platformUserId")));
        }
        boundAccounts = list;
    }

    /** Fills the session from a login answer or from its stored form. */
    void fill(JSONObject data) {
        // The null fallback means a missing key leaves the field null rather than "".
        userId = data.optString("userId", null);
        token = data.optString("token", null);
        platform = data.optString("platform", null);
        platformUserId = data.optString("platformUserId", null);
        // A missing flag reads as false and a missing status as 0.
        guestAccount = data.optBoolean("isGuestAccount");
        userRealNameStatus = data.optInt("realNameStatus");
        // Must come after userId is set, since each bound account takes that id.
        setBoundAccounts(data);
    }

    JSONObject toJson() throws Exception {
        JSONArray accounts = new JSONArray();
        for (WABindResult account : boundAccounts) {
            accounts.put(new JSONObject().put("platform", account.getPlatform()).put("platformUserId", account.getPlatformUserId()));
        }
        // org.json drops a key whose put value is null, so null fields are left out of the JSON
        // and fill reads them back as null.
        return new JSONObject().put("userId", userId).put("token", token).put("platform", platform)
                .putOpt("platformUserId", platformUserId).put("isGuestAccount", guestAccount)
                .put("realNameStatus", userRealNameStatus).put("accounts", accounts);
    }

    void clear() {
        // An empty object resets every field: strings null, flag false, status 0, no bound
        // accounts.
        fill(new JSONObject());
    }
}
