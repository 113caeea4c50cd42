/*
 * Hosts DeviceInfoFragment in the game activity after SDK init, then checks the values it shows,
 * what its copy button puts on the clipboard, and that its UMP fields carry over to a new
 * instance. host() builds a new fragment on each call and commits it at once into the content
 * view, so its view can be queried as soon as it returns. The second host() replaces the first
 * fragment, and the toggles and device id typed into the first must show again in the second, so
 * these values are kept outside any one fragment instance.
 */
package com.wa.sdk.wa;

import static com.wa.sdk.SdkTestSupport.initSdk;
import static com.wa.sdk.SdkTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.firebase.WAPushProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// job 19: the device-info screen hosted in the game's activity
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoFragmentTest {

    private static View host(Activity activity) {
        DeviceInfoFragment fragment = new DeviceInfoFragment();
        // commitNow rather than commit, so getView() below already returns the created view;
        // replace removes any fragment hosted there before.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void showsValuesCopiesThemAndKeepsUmpToggles() {
        Activity app = startApp();
        initSdk(app);
        View root = host(app);

        String token = WAPushProxy.getFireabseDeviceToken();
        // The token field shows the same value that WAPushProxy reports.
        assertEquals(token, ((TextView) root.findViewById(R.id.wa_sdk_tv_firebase_token)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.wa_sdk_tv_simulate_client_id_first_16_chars_params)).getText().toString().contains("Build.MODEL: "));
        assertEquals(View.VISIBLE, root.findViewById(R.id.table_ump).getVisibility());

        // The copy button puts that token on the clipboard and shows a "Copied to clipboard"
        // toast.
        root.findViewById(R.id.wa_sdk_btn_get_firebase_token).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        Button clientIdButton = root.findViewById(R.id.wa_sdk_btn_get_client_id);
        String clientId = ((TextView) root.findViewById(R.id.wa_sdk_tv_client_id)).getText().toString();
        // The client id button is enabled exactly when the client id text is non-empty.
        assertEquals(!clientId.isEmpty(), clientIdButton.isEnabled());

        ((EditText) root.findViewById(R.id.edt_ump_device_id)).setText("TEST-DEVICE-1");
        ((ToggleButton) root.findViewById(R.id.tbtn_ump_eea)).setChecked(true);
        ((ToggleButton) root.findViewById(R.id.tbtn_ump_debug)).setChecked(true);

        // A fresh fragment reads back the debug and eea toggles and the device id as they were
        // set; reset was never touched and stays off.
        View again = host(app);
        assertTrue(((ToggleButton) again.findViewById(R.id.tbtn_ump_debug)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.tbtn_ump_eea)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.tbtn_ump_reset)).isChecked());
        assertEquals("TEST-DEVICE-1", ((EditText) again.findViewById(R.id.edt_ump_device_id)).getText().toString());
    }
}
