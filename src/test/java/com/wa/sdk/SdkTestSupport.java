/*
 * Shared helpers for the Robolectric tests. They start SdkServer with the app id and key declared
 * in the manifest meta-data, capture every script the Cocos bridge posts to the page as JSON, and
 * pump the main looper until a condition holds. startApp gives a test a fresh SDK and a created,
 * resumed SDKAppActivity, and initSdk then blocks until WACoreProxy.initialize succeeds. JS is one
 * static list for the whole process, so captured messages stay until startApp or a caller clears
 * it.
 */
package com.wa.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Shared by the tests: the server stand-in, the JS console, waiting on the main looper. */
public final class SdkTestSupport {
    /**
     * Copy-on-write, so awaitJs can iterate while the bridge console appends without a
     * ConcurrentModificationException.
     */
    private static final List<JSONObject> JS = new CopyOnWriteArrayList<>();

    private SdkTestSupport() {
    }

    public static SdkServer server() {
        try {
            // The values come from the app's own manifest meta-data, so the server is started with
            // the same app id and key the SDK reads at init.
            Bundle meta = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
            return SdkServer.start(meta.getString("com.wa.sdk.APP_ID"), meta.getString("com.wa.sdk.APP_KEY"));
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is checked; it is rethrown unchecked so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Turns window.revNativeMsg("...") back into the JSON the bridge posted. */
    public static JSONObject parseJs(String script) {
        // Takes the text between the first and the last double quote, e.g.
        // window.revNativeMsg("{\"id\":1}") gives {\"id\":1}.
        String literal = script.substring(script.indexOf('"') + 1, script.lastIndexOf('"'));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A backslash is dropped and the character after it is kept as is, so \" becomes " and
            // \\ becomes \.
            sb.append(c == '\\' ? literal.charAt(++i) : c);
        }
        try {
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            // The whole script goes into the exception so a failing test shows what the bridge
            // sent.
            throw new IllegalStateException(script, e);
        }
    }

    public static List<JSONObject> jsMessages() {
        // Each call installs the capture hook again, then returns the live shared list, so
        // clearing the returned list clears the capture.
        Cocos2dxJavascriptJavaBridge.console = script -> JS.add(parseJs(script));
        return JS;
    }

    public static JSONObject awaitJs(int msgType) {
        List<JSONObject> js = jsMessages();
        // A one-element array, because the lambda can only capture effectively final locals.
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            // Scans in arrival order, so the first message of that type wins, which may be an
            // older one if the list was not cleared.
            for (JSONObject msg : js) {
                if (msg.optInt("msgType") == msgType) {
                    found[0] = msg;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit of 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling runs everything posted to the main looper, such as SDK callbacks, before the
            // condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            // A condition that already holds returns after one idle, with no sleep.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A fresh SDK state (properties and components) and the launcher activity, created and resumed. */
    public static SDKAppActivity startApp() {
        // Singletons are reset before the activity is built, so the activity creates new ones and
        // does not reuse a previous test's.
        freshSdk();
        server();
        // Cleared before the activity starts, so only messages from this activity are captured.
        jsMessages().clear();
        return Robolectric.buildActivity(SDKAppActivity.class).setup().get();
    }

    public static void initSdk(Activity activity) {
        server();
        boolean[] done = new boolean[1];
        WACoreProxy.initialize(activity, new WACallback<Void>() {
            @Override
            public void onSuccess(int code, String message, Void data) {
                done[0] = true;
            }

            @Override
            public void onCancel() {
                // Cancel or error fails the test from inside the callback; if no callback comes,
                // waitFor fails after 10 s.
                throw new AssertionError("init cancelled");
            }

            @Override
            public void onError(int code, String message, Void data, Throwable throwable) {
                throw new AssertionError("init failed: " + code + " " + message, throwable);
            }
        });
        waitFor(() -> done[0]);
    }

    public static void freshSdk() {
        // Nulling mInstance makes the next getInstance build new properties.
        resetStatic(WASdkProperties.class, "mInstance");
        for (Field field : WAComponentFactory.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(null)).clear();
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void resetStatic(Class<?> type, String name) {
        try {
            // Works on private fields through setAccessible; a field that does not exist or cannot
            // be set ends in IllegalStateException.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
