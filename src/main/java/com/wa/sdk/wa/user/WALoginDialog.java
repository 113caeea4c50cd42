/*
 * The login dialog: a tile for GUEST and for each platform with a USR component; closing it cancels
 * the login.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.ThirdLoginAdapter;
import com.wa.sdk.wa.user.model.WASdkLoginType;

/**
 * 登录弹窗：GUEST 和每个有 USR 组件的平台各一个按钮；关闭弹窗即取消登录。
 * A login that fails closes the dialog with the error; a cancelled platform login leaves it open.
 */
final class WALoginDialog extends Dialog {
    /**
     * The host activity: it backs the list's layout manager and is handed to each platform
     * component's login.
     */
    private final Activity activity;
    /**
     * May be null; it hears onCancel when the dialog is cancelled, and the success or error of a
     * tile's login.
     */
    private final WACallback<WALoginResult> callback;

    WALoginDialog(Activity activity, WACallback<WALoginResult> callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android refuses window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wa_sdk_dialog_login);
        ThirdLoginAdapter adapter = new ThirdLoginAdapter();
        // The GUEST tile is added first, ahead of every platform tile.
        adapter.addLoginType(new WASdkLoginType("GUEST", null));
        for (String platform : WASdkProperties.getInstance().getComponentsByModule("USR").keySet()) {
            // Platforms for which isWaLoginPlatform is true get no tile of their own.
            if (!WASdkProperties.getInstance().isWaLoginPlatform(platform)) {
                adapter.addLoginType(new WASdkLoginType(platform, null));
            }
        }
        adapter.setListener(this::onLoginTypeClick);
        RecyclerView list = findViewById(R.id.wa_sdk_rv_login_types);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // tiles with an icon hide their name: the name stays readable as the tile's description
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // The attached view's adapter position picks its login type, and that type's
                // platform is turned into the channel's display name.
                view.setContentDescription(WASdkProperties.getInstance().getChannelDisplayName(
                        adapter.getLoginTypes().get(list.getChildAdapterPosition(view)).getPlatform()));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        list.setAdapter(adapter);
        // Closing goes through cancel(), so it reaches the cancel listener below; the Back key,
        // which cancels a dialog by default, ends the same way.
        findViewById(R.id.wa_sdk_btn_login_close).setOnClickListener(v -> cancel());
        setOnCancelListener(d -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
    }

    private void onLoginTypeClick(WASdkLoginType loginType) {
        // One handler serves both the guest login and the platform logins.
        WACallback<WALoginResult> done = new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                // dismiss() rather than cancel(): the cancel listener does not run, so the caller
                // gets the success alone and no extra onCancel.
                dismiss();
                if (callback != null) {
                    callback.onSuccess(code, message, result);
                }
            }

            // A cancelled login reports nothing and keeps the dialog showing, so another tile can
            // still be picked.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                dismiss();
                if (callback != null) {
                    callback.onError(code, message, result, throwable);
                }
            }
        };
        if ("GUEST".equals(loginType.getPlatform())) {
            WASdkLogin.getInstance().loginGuest(done);
            return;
        }
        WAIUser platformUser = WAComponentFactory.createComponent(loginType.getPlatform(), "USR");
        // platformOnly false asks for the full login rather than the platform identity alone; the
        // subChannel is null.
        platformUser.login(activity, false, done, null);
    }
}
