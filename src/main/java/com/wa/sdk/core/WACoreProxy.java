/*
 * The SDK's start-up and the game's identity values: initialize reads the manifest and config,
 * starts every CORE component and fetches the online client parameters.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.UUID;

public final class WACoreProxy {
    private static final String TAG = "WA_INTERFACE_4.9.0";

    private WACoreProxy() {
    }

    /**
     * Ends in onSuccess once the client parameters arrive, or in onError when the meta-data is
     * incomplete, a configured CORE component cannot be created, or the server fails.
     */
    public static void initialize(Activity activity, final WACallback<Void> callback) {
        WASdkProperties properties = WASdkProperties.getInstance();
        try {
            properties.initialize(activity);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "SDK initialize failed: " + e.getMessage());
            callback.onError(WACallback.CODE_SDK_UNINITIALIZED, e.getMessage(), null, e);
            return;
        }
        properties.updateAppSessionId();
        properties.updateSessionId();
        WAActivityLifecycleUtil.getInstance().init(activity);
        for (WAComponent component : properties.getComponentsByModule("CORE").values()) {
            WAICore core = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (core == null) {
                String message = "sdk config error: " + component.getPlaf() + " CORE component " + component.getClassName() + " not available";
                LogUtil.e(TAG, message);
                callback.onError(WACallback.CODE_ERROR, message, null, null);
                return;
            }
            core.setDebugMode(properties.isDebugMode());
            core.initialize(activity);
        }
        WASdkOnlineParameter.getInstance().requestClientParameter(new WACallbackWrapper<Void>(callback) {
            @Override
            public void onSuccess(int code, String message, Void data) {
                LogUtil.i(TAG, "SDK initialize success");
                super.onSuccess(code, message, data);
            }

            @Override
            public void onError(int code, String message, Void data, Throwable throwable) {
                LogUtil.e(TAG, "SDK initialize failed, client parameters: " + code + " " + message);
                super.onError(code, message, data, throwable);
            }
        });
    }

    /**
     * The install's client id from "wa_sdk_config"; the first call makes one (32 hex digits of a
     * random UUID) and saves it.
     */
    public static synchronized String getClientId(Context context) {
        WASharedPrefHelper helper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String clientId = helper.getString("wa_sdk_client_id", "");
        if (StringUtil.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            helper.saveString("wa_sdk_client_id", clientId);
        }
        return clientId;
    }

    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    public static void setGameUserId(String gameUserId) {
        WASdkProperties.getInstance().setGameUserId(gameUserId);
    }

    public static void setNickname(String nickname) {
        WASdkProperties.getInstance().setGameUserNickname(nickname);
    }

    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }
}
