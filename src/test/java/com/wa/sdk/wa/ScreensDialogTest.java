package com.wa.sdk.wa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wa.sdk.wa.user.Rec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 19: WebDialog and SuccessDialogView as other code uses them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void insets(Dialog dialog, int left, int top, int right) {
        dialog.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(left, top, right, 0)).build());
    }

    // the page loads under its title; a top inset moves the title bar down, side insets pad it; close reports cancel
    @Test
    public void webDialogShowsPageFollowsInsetsAndReportsClose() {
        WebDialog dialog = new WebDialog(activity);
        Rec<Object> callback = new Rec<>();
        dialog.setCallback(callback);
        dialog.showPage("Help", "http://127.0.0.1:18765/sdkapi/page");
        assertTrue(dialog.isShowing());
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.wa_ghgp_title_recharge)).getText().toString());
        assertEquals("http://127.0.0.1:18765/sdkapi/page", shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());

        LinearLayout titleBar = dialog.findViewById(R.id.wa_titlebar);
        insets(dialog, 0, 80, 0);
        assertEquals(80, ((LinearLayout.LayoutParams) titleBar.getLayoutParams()).topMargin);
        insets(dialog, 40, 0, 30);
        assertEquals(40, titleBar.getPaddingLeft());
        assertEquals(30, titleBar.getPaddingRight());

        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("cancel", callback.outcome);
    }

    // the success page is hidden until shown; its go-to-login button closes the dialog
    @Test
    public void successDialogViewShowsPageAndGoesToLogin() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.wa_sdk_dialog_account_deletion);
        dialog.show();
        SuccessDialogView view = new SuccessDialogView(dialog);
        View page = dialog.findViewById(R.id.wa_layout_page_success);
        assertEquals(View.GONE, page.getVisibility());
        view.setSuccessVisible(true);
        assertEquals(View.VISIBLE, page.getVisibility());
        dialog.findViewById(R.id.wa_btn_go_to_login).performClick();
        assertFalse(dialog.isShowing());
    }
}
