/*
 * The user-center notice of the WINGA user component: the server hands out a short URL of the
 * logged-in user's notice page, which showUI opens in a WebDialog. The feature is switched by the
 * online client parameter isOpenUserCenter (1 = open).
 */
package com.wa.sdk.wa.user;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WebDialog;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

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
        WASdkLogin.getInstance().sessionRequest("/v1/game/user/center_notice.do", new LinkedHashMap<>(), callback,
                data -> new WAShortUrlResult(data.optString("short_url")));
    }

    /**
     * Fetches the short URL and opens it in a WebDialog; the callback gets the URL once the page is
     * shown, or the error that kept it from showing.
     */
    public static void showUI(Activity activity, WACallback<WAShortUrlResult> callback) {
        getData(activity, new WACallbackWrapper<WAShortUrlResult>(callback) {
            @Override
            public void onSuccess(int code, String message, WAShortUrlResult result) {
                new WebDialog(activity).showPage(activity.getString(R.string.wa_sdk_user_center_notice_title), result.getShortUrl());
                super.onSuccess(code, message, result);
            }
        });
    }
}
