/*
 * Sends account deletion, deletion revocation and identity check requests through HttpTask and
 * turns each reply into calls on the caller's WACallback. Each request builds an ordered parameter
 * map, passes it through HttpTask.getRequestParams and posts it to its endpoint with a
 * CallbackWrapper subclass. The wrapper forwards cancellations and errors with null data. Each
 * subclass casts the success object to WAResult and forwards it, and the apply request first turns
 * it into a WADeleteResult. Only the apply request retries after a token refresh.
 */
package com.wa.sdk.wa;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.user.LoginController;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public abstract class AccountDeletionApi {

    public static void applyDeletion(String userId, WACallback callback) {
        // LinkedHashMap keeps the parameters in insertion order, token before user id, when they
        // are handed to getRequestParams.
        LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();
        String ghwToken = WASdkLogin.getInstance().getLoginSession().getToken();
        dataMap.put("ghwToken", ghwToken);
        dataMap.put("userId", userId);
        HashMap<String, Object> map = HttpTask.getRequestParams(dataMap);

        new HttpTask(
                "/v2/game/user/delete_apply.do",
                map,
                new CallbackWrapper(callback) {
                    public void handleSuccess(int code, String msg, @NonNull WAResult waResult) {
                        // The success payload is cast to a JSONObject. Both dates are read with
                        // optString, so a missing field does not throw.
                        JSONObject dataJson = (JSONObject) waResult.getData();
                        String applyDate = dataJson.optString("apply_date");
                        String deleteDate = dataJson.optString("delete_date");
                        if (callback != null) {
                            WADeleteResult result = new WADeleteResult(applyDate, deleteDate);
                            callback.onSuccess(code, msg, result);
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object o) {
                        handleSuccess(code, msg, (WAResult) o);
                    }

                    // Re-enters applyDeletion, which reads the session token again, so the retried
                    // request is built from the session as it stands after the refresh.
                    private static void retryApplyDeletion(String userId, WACallback callback) {
                        applyDeletion(userId, callback);
                    }

                    @Override
                    public void handleError(int code, String msg, @Nullable WAResult waResult, Throwable e) {
                        LoginController loginController = WASdkLogin.getInstance();
                        // retry the request once the token has been refreshed
                        if (!loginController.refreshToken(code, callback, () -> {
                            retryApplyDeletion(userId, callback);
                        })) {
                            super.handleError(code, msg, waResult, e);
                        }
                    }
                })
                .execute();
    }

    /**
     * Base for the request callbacks: it covers cancel and error and leaves onSuccess to each
     * subclass. The anonymous subclasses reach the caller's callback through the captured method
     * parameter, which is the same object stored here.
     */
    private static abstract class CallbackWrapper implements WACallback {
        private final WACallback callback;

        public CallbackWrapper(WACallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(int code, String msg, Object o, Throwable e) {
            handleError(code, msg, (WAResult) o, e);
        }

        public void handleError(int code, String msg, @Nullable WAResult result, Throwable e) {
            if (callback != null) {
                // The server's WAResult is not passed on, so callers always get null data along
                // with the code, message and throwable.
                callback.onError(code, msg, null, e);
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public static void revokeDeletion(String userId, WACallback callback) {
        LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();
        // Unlike applyDeletion, this request carries only the user id and no session token, and a
        // failure is forwarded without a token-refresh retry.
        dataMap.put("userId", userId);
        HashMap<String, Object> map = HttpTask.getRequestParams(dataMap);

        new HttpTask(
                "/v1/game/user/delete_revocation.do",
                map,
                new CallbackWrapper(callback) {
                    public void handleSuccess(int code, String msg, @NonNull WAResult waResult) {
                        if (callback != null) {
                            callback.onSuccess(code, msg, waResult);
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object o) {
                        handleSuccess(code, msg, (WAResult) o);
                    }
                })
                .execute();
    }

    public static void verifyIdentity(String realName, String idCard, WACallback callback) {
        LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();
        // Both the token and the user id come from the current session, while realName and idCard
        // are sent as given.
        WALoginSession loginSession = WASdkLogin.getInstance().getLoginSession();
        dataMap.put("ghwToken", loginSession.getToken());
        dataMap.put("userId", loginSession.getUserId());
        dataMap.put("realName", realName);
        dataMap.put("idCard", idCard);

        HashMap<String, Object> map = HttpTask.getRequestParams(dataMap);
        new HttpTask(
                "/v1/game/user/identity_check.do",
                map,
                new CallbackWrapper(callback) {

                    public void handleSuccess(int code, String msg, @NonNull WAResult waResult) {
                        if (callback != null) {
                            callback.onSuccess(code, msg, waResult);
                        }
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object o) {
                        handleSuccess(code, msg, (WAResult) o);
                    }
                })
                .execute();
    }


}
