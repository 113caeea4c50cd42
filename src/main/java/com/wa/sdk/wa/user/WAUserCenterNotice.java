/*
 * The user-center notice of the WINGA user component: the server hands out a short URL of the
 * logged-in user's notice page, which showUI opens in a WebDialog. The feature is switched by the
 * online client parameter isOpenUserCenter (1 = open).
 */
package com.wa.sdk.wa.user;

import android.app.Activity;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WebDialog;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public final class WAUserCenterNotice {

    private WAUserCenterNotice() {
    }

    public static boolean isOpen() {
        return WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenUserCenter() == 1;
    }

    /**
     * Asks the server for the notice's short URL. A closed user center gives CODE_USER_CENTER_CLOSED
     * and no login gives CODE_NOT_LOGIN, both without a request; an expired token is refreshed and
     * the request sent again.
     */
    public static void getData(Activity activity, WACallback<WAShortUrlResult> callback) {
        if (!isOpen()) {
            callback.onError(WACallback.CODE_USER_CENTER_CLOSED, "user center is closed", null, null);
            return;
        }
        if (!WASdkProperties.getInstance().isLogin()) {
            callback.onError(WACallback.CODE_NOT_LOGIN, "user not login", null, null);
            return;
        }
        WALoginSession session = WASdkLogin.getInstance().getLoginSession();
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("ghwToken", session.getToken());
        data.put("userId", session.getUserId());
        new HttpTask("/v1/game/user/center_notice.do", HttpTask.getRequestParams(data), new WACallback<WAResult<JSONObject>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<JSONObject> result) {
                callback.onSuccess(code, message, new WAShortUrlResult(result.getData().optString("short_url")));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, WAResult<JSONObject> result, Throwable throwable) {
                if (!WASdkLogin.getInstance().refreshToken(code, callback, () -> getData(activity, callback))) {
                    callback.onError(code, message, null, throwable);
                }
            }
        }).execute();
    }

    /**
     * Fetches the short URL and opens it in a WebDialog; the callback gets the URL once the page is
     * shown, or the error that kept it from showing.
     */
    public static void showUI(Activity activity, WACallback<WAShortUrlResult> callback) {
        getData(activity, new WACallback<WAShortUrlResult>() {
            @Override
            public void onSuccess(int code, String message, WAShortUrlResult result) {
                new WebDialog(activity).showPage(activity.getString(R.string.wa_sdk_user_center_notice_title), result.getShortUrl());
                if (callback != null) {
                    callback.onSuccess(code, message, result);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, WAShortUrlResult result, Throwable throwable) {
                if (callback != null) {
                    callback.onError(code, message, result, throwable);
                }
            }
        });
    }
}
