/*
 * Customer service entry points: whether the AiHelp help center is switched on (an online client
 * parameter), opening it in a WebDialog at the address the client parameters give, and the number
 * of help messages the logged-in player has not read yet, asked from the SDK server.
 */
package com.wa.sdk.csc;

import android.app.Activity;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WebDialog;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

import java.util.LinkedHashMap;

public class WACscProxy {

    private WACscProxy() {
    }

    /**
     * AiHelp客服是否开启，由在线参数isOpenAiHelp控制(1:开启)
     */
    public static boolean isOpenAiHelp() {
        return WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenAiHelp() == 1;
    }

    /**
     * 打开AiHelp客服页面：在最上层的Activity上以WebDialog展示在线参数中的aiHelpUrl
     */
    public static void openAiHelpV2() {
        String url = WASdkOnlineParameter.getInstance().getClientParameter().getAiHelpUrl();
        WAExecutor.getInstance().runOnMainThread(() -> {
            Activity activity = WAActivityLifecycleUtil.getInstance().getTopActivity();
            if (activity == null) {
                LogUtil.w(LogTags.TAG, "openAiHelpV2: no activity to show the help on");
                return;
            }
            WebDialog.showWebDialog(activity, activity.getString(R.string.wa_sdk_ai_help_title), url);
        });
    }

    /**
     * 获取当前登录用户未读的客服消息数，未登录时回调CODE_NOT_LOGIN
     */
    public static void getUnreadMessageCount(final WACallback<Integer> callback) {
        WASdkLogin.getInstance().sessionRequest("/v1/csc/unread_count.do", new LinkedHashMap<>(), callback,
                data -> data.optInt("count"));
    }
}
