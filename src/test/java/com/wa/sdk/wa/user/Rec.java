package com.wa.sdk.wa.user;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A callback that records its outcome, plus the login tests' shared set-up. */
public class Rec<T> implements WACallback<T> {
    public volatile String outcome;
    public int code;
    public String message;
    public T data;
    public int calls;

    @Override
    public void onSuccess(int code, String message, T data) {
        record("success", code, message, data);
    }

    @Override
    public void onCancel() {
        record("cancel", 0, null, null);
    }

    @Override
    public void onError(int code, String message, T data, Throwable throwable) {
        record("error", code, message, data);
    }

    private void record(String outcome, int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.calls++;
        this.outcome = outcome;
    }

    public Rec<T> await() {
        SdkTestSupport.waitFor(() -> outcome != null);
        return this;
    }

    /** Fresh login state (singletons, loginUI throttle) and a started, initialized app. */
    public static org.cocos2dx.javascript.sdk.wing.SDKAppActivity freshApp() {
        SdkTestSupport.resetStatic(WASdkLogin.class, "instance");
        SdkTestSupport.resetStatic(WASdkUser.class, "instance");
        allowLoginUI(0);
        org.cocos2dx.javascript.sdk.wing.SDKAppActivity app = SdkTestSupport.startApp();
        SdkTestSupport.initSdk(app);
        return app;
    }

    /** Sets loginUI's last allowed call time. */
    public static void allowLoginUI(long last) {
        try {
            Field field = WAUserProxy.class.getDeclaredField("lastLoginUITime");
            field.setAccessible(true);
            field.setLong(null, last);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Rec<com.wa.sdk.user.model.WALoginResult> guestLogin(android.app.Activity app) {
        Rec<com.wa.sdk.user.model.WALoginResult> rec = new Rec<>();
        WAUserProxy.login(app, "GUEST", rec, null);
        return rec.await();
    }

    /** The login dialog's tiles, by the name each one describes (laid out first: the list adds them in layout). */
    public static List<String> tiles(Dialog dialog) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        ViewGroup list = dialog.findViewById(R.id.wa_sdk_rv_login_types);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(String.valueOf(list.getChildAt(i).getContentDescription()));
        }
        return names;
    }

    /** The tile for a login type, ready to click (tiles ignore clicks within 1 s of the clock's start or their last click). */
    public static View tile(Dialog dialog, String name) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        RecyclerView list = dialog.findViewById(R.id.wa_sdk_rv_login_types);
        return list.getChildAt(tiles(dialog).indexOf(name));
    }

    /** An unsigned Google ID token (JWT) whose subject is sub, as the server stand-in checks it. */
    public static String googleIdToken(String sub) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(("{\"sub\":\"" + sub + "\"}").getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static boolean isLogin() {
        return WASdkProperties.getInstance().isLogin();
    }
}
