/*
 * Robolectric tests of SDK core setup. Init is started from a JS message and must end with client
 * parameters fetched from the server; missing meta-data, an unknown app id or a core component
 * class that cannot be loaded must make init fail. Further tests cover parsing of the component
 * config XML, lookup of components by platform and module, and the persisted client id. Tests
 * change the server's CoreRoutes.clientParams and the package's meta-data Bundle in place; init
 * reads them again on each call, so each change shows in the next init.
 */
package com.wa.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.firebase.FirebaseTrack;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.track.WASdkTrack;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import sdkserver.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class CoreInitTest {

    @Test
    public void initFromJsSucceedsAndFetchesClientParameters() throws Exception {
        SDKAppActivity app = SdkTestSupport.startApp();
        // clientParams is a static map used by the server's routes; writes take its lock, and the
        // finally block puts 1 back so later tests find the user center open.
        synchronized (CoreRoutes.clientParams) {
            CoreRoutes.clientParams.put("isOpenUserCenter", 0);
        }
        try {
            // A client message with id 1 starts init, and the reply is the bridge message with
            // msgType 1.
            app.onClientMsg(new JSONObject("{\"id\":1}"));
            assertTrue(SdkTestSupport.awaitJs(1).getBoolean("isInit"));
            // The 0 set above must come back from the server as the online parameter.
            assertEquals(0, WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenUserCenter());
            // Not touched by this test, so the server's value 1 is expected.
            assertEquals(1, WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenAccountDelete());
            assertSame(app, WAActivityLifecycleUtil.getInstance().getInitActivity());
            // The app id declared in the test app's manifest meta-data.
            assertEquals("10086", WASdkProperties.getInstance().getSdkAppId());
        } finally {
            synchronized (CoreRoutes.clientParams) {
                CoreRoutes.clientParams.put("isOpenUserCenter", 1);
            }
        }
    }

    @Test
    public void metaDataAndServerErrorsFailInit() throws Exception {
        SDKAppActivity app = SdkTestSupport.startApp();
        Bundle meta = metaData(app);
        // The Bundle is the live one inside the shadow package info, so the next init no longer
        // sees APP_KEY.
        meta.remove("com.wa.sdk.APP_KEY");
        app.onClientMsg(new JSONObject("{\"id\":1}"));
        assertFalse(SdkTestSupport.awaitJs(1).getBoolean("isInit"));
        assertTrue(initError(app).endsWith("missing \"com.wa.sdk.APP_KEY\""));
        meta.remove("com.wa.sdk.APP_ID");
        // With both keys gone the error names APP_ID, so APP_ID is checked before APP_KEY.
        assertEquals(WACallback.CODE_SDK_UNINITIALIZED + " Meta-data config error: missing \"com.wa.sdk.APP_ID\"", initError(app));
        meta.putString("com.wa.sdk.APP_ID", "999");
        meta.putString("com.wa.sdk.APP_KEY", "key");
        // With both keys present but an app id the server does not know, the error comes from the
        // server as code 4010.
        assertEquals("4010 app id invalid", initError(app));
    }

    @Test
    public void unavailableCoreComponentFailsInit() throws Exception {
        SDKAppActivity app = SdkTestSupport.startApp();
        WASdkProperties properties = WASdkProperties.getInstance();
        // Components are loaded first so the table below exists before the extra platform is
        // added.
        properties.initComponents(app);
        Field table = WASdkProperties.class.getDeclaredField("mSupportedComponents");
        table.setAccessible(true);
        SortedMap<String, WAComponent> modules = new TreeMap<>();
        // A CORE component whose class cannot be loaded, under the new platform NOPE.
        modules.put("CORE", new WAComponent("NOPE", "CORE", "com.example.NoSuchCore"));
        ((Map<String, SortedMap<String, WAComponent>>) table.get(properties)).put("NOPE", modules);
        // Init must fail with CODE_ERROR and a message that names the bad platform.
        assertTrue(initError(app).startsWith(WACallback.CODE_ERROR + " sdk config error: NOPE"));
    }

    @Test
    public void configParsing() throws Exception {
        // Three components on two platforms, where platform A has two modules.
        WASdkConfig config = parse("<config version=\"1.2\"><component platform=\"A\" module=\"USR\" class=\"x.U\"/>"
                + "<component platform=\"A\" module=\"TRA\" class=\"x.T\"/><component platform=\"B\" module=\"USR\" class=\"x.B\"/></config>");
        assertEquals("1.2", config.getVersion());
        // Platforms keep the order of the file.
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(config.getSupportedComponents().keySet().toArray()));
        assertEquals("x.T", config.getSupportedComponents().get("A").get("TRA").getClassName());
        // getPlaf gives back the platform attribute.
        assertEquals("B", config.getSupportedComponents().get("B").get("USR").getPlaf());
        // A component without a class attribute, or a root other than config, is rejected with
        // XmlPullParserException.
        assertThrows(XmlPullParserException.class, () -> parse("<config version=\"1\"><component platform=\"A\" module=\"USR\"/></config>"));
        assertThrows(XmlPullParserException.class, () -> parse("<other/>"));
    }

    @Test
    public void componentLookupFoldsPlatformsAndKeepsOneInstance() {
        SdkTestSupport.freshSdk();
        WASdkProperties.getInstance().initComponents(RuntimeEnvironment.getApplication());
        Object track = WAComponentFactory.createComponent("WINGA", "TRA");
        assertTrue(track instanceof WASdkTrack);
        // GUEST resolves to the same cached tracking component as WINGA rather than to a new
        // instance.
        assertSame(track, WAComponentFactory.createComponent("GUEST", "TRA"));
        // Firebase tracking comes back as FirebaseTrack's own singleton.
        assertSame(FirebaseTrack.getInstance(), WAComponentFactory.createComponent("FIREBASE", "TRA"));
        assertNull(WAComponentFactory.createComponent("FIREBASE", "PAY"));
        // A module a platform lacks, or an unknown platform, gives null instead of throwing.
        assertNull(WAComponentFactory.createComponent("NOPE", "TRA"));
        // Platforms offering TRA are listed in sorted key order.
        assertEquals(Arrays.asList("FIREBASE", "WINGA"), Arrays.asList(WASdkProperties.getInstance().getComponentsByModule("TRA").keySet().toArray()));
    }

    @Test
    public void clientIdIsMadeOnceAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        String clientId = WACoreProxy.getClientId(context);
        // A new id is 32 lowercase hex characters, and a second call returns the same id.
        assertTrue(clientId.matches("[0-9a-f]{32}"));
        assertEquals(clientId, WACoreProxy.getClientId(context));
        // The id is read from the wa_sdk_config preferences, so a stored value wins over a new
        // one.
        context.getSharedPreferences("wa_sdk_config", Context.MODE_PRIVATE).edit().putString("wa_sdk_client_id", "given").commit();
        assertEquals("given", WACoreProxy.getClientId(context));
    }

    private static WASdkConfig parse(String xml) throws Exception {
        return WASdkConfigParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Bundle metaData(Activity activity) {
        // Returns the live Bundle, so edits to it change what the app reads on the next init.
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    /** "code message" of the init's onError. */
    private static String initError(Activity activity) {
        // The result is held in an array so the anonymous callback can write it.
        String[] error = new String[1];
        WACoreProxy.initialize(activity, new WACallback<Void>() {
            @Override
            public void onSuccess(int code, String message, Void data) {
                error[0] = "success";
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, Void data, Throwable throwable) {
                error[0] = code + " " + message;
            }
        });
        // Pumps the main looper until either callback has recorded a result.
        SdkTestSupport.waitFor(() -> error[0] != null);
        return error[0];
    }
}
