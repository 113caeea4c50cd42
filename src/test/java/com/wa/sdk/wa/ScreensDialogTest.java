/*
 * Checks two SDK screens on a plain Robolectric activity. WebDialog loads a page under a titled
 * bar that moves with window insets and reports its close to a callback. ThirdLoginAdapter lists
 * login types and passes taps to a listener. insets() sends system-bar insets to the dialog's
 * decor view with a zero bottom, so each call replaces the left, top and right values the title
 * bar reacts to.
 */
package com.wa.sdk.wa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wa.sdk.wa.user.Rec;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 19: WebDialog and ThirdLoginAdapter as other code uses them. */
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
        // showPage puts the title into the title view and loads the URL into the dialog's WebView.
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.wa_ghgp_title_recharge)).getText().toString());
        assertEquals("http://127.0.0.1:18765/sdkapi/page", shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());

        LinearLayout titleBar = dialog.findViewById(R.id.wa_titlebar);
        insets(dialog, 0, 80, 0);
        // A top inset of 80 becomes an 80 top margin on the title bar.
        assertEquals(80, ((LinearLayout.LayoutParams) titleBar.getLayoutParams()).topMargin);
        insets(dialog, 40, 0, 30);
        // Left and right insets of 40 and 30 become the title bar's side padding, and the top
        // inset of 0 comes with them.
        assertEquals(40, titleBar.getPaddingLeft());
        assertEquals(30, titleBar.getPaddingRight());

        dialog.findViewById(R.id.img_close).performClick();
        // The close image dismisses the dialog and reports "cancel".
        assertFalse(dialog.isShowing());
        assertEquals("cancel", callback.outcome);
    }

    // a null login type is dropped; with no icon and no logo the name shows; a second click within a second is ignored
    @Test
    public void thirdLoginAdapterDropsNullShowsNameAndIgnoresQuickClicks() {
        ThirdLoginAdapter adapter = new ThirdLoginAdapter();
        List<WASdkLoginType> clicked = new ArrayList<>();
        adapter.setListener(clicked::add);
        adapter.addLoginType(null);
        adapter.addLoginType(new WASdkLoginType("WINGA", ""));
        // The null type was dropped, so only the "WINGA" entry counts.
        assertEquals(1, adapter.getItemCount());
        ThirdLoginAdapter.LoginTypeViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        TextView name = holder.itemView.findViewById(R.id.wa_sdk_tv_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        // The label shown is "Mobile/Email" for the type "WINGA", not its empty second argument.
        assertEquals("Mobile/Email", name.getText().toString());
        // Moving the main looper two seconds on puts the first tap outside any earlier one-second
        // window, so it counts, while the tap right after it falls inside and is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        holder.itemView.performClick();
        holder.itemView.performClick();
        assertEquals(1, clicked.size());
    }
}
