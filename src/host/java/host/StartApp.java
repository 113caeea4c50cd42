/*
 * The host: starts the game's launcher activity under Robolectric with the SDK server stand-in,
 * then plays a script of what the game's JS and a person would do (-Dmessages=FILE, one JSON
 * object a line): {"id":..} goes to onClientMsg, {"press":"TEXT"} clicks the view showing (or
 * labelled) TEXT in the window on top, {"back":true} presses Back. It prints every message posted
 * to JS and every dialog and toast that appears.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/**
 * JUnit runs run() under Robolectric; run, settle and report share the fields below, and all of
 * them are used from the test's main-looper thread apart from lastEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * A stack of the activities in front, newest on top; the launcher activity is pushed first and
     * stays at the bottom, while report pushes each activity started for a result and pops it when
     * it finishes.
     */
    private final Deque<Activity> activities = new ArrayDeque<>();
    /**
     * Holds one intent for each activity report pushed, in the same order, so the popped intent is
     * the one its result answers; it stays empty while only the launcher is up.
     */
    private final Deque<Intent> requests = new ArrayDeque<>();
    /**
     * How many toasts have been printed so far, compared against Robolectric's running count.
     */
    private int toasts;
    /**
     * The texts last printed for each dialog, so a dialog is printed again only when they change.
     */
    private final Map<Dialog, List<String>> dialogs = new HashMap<>();
    /**
     * Written by the JS console callback and by report, read by settle's loop; volatile so a write
     * from another thread is seen.
     */
    private volatile long lastEvent;

    @Test
    public void run() throws Exception {
        Bundle meta = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
        SdkServer.start(meta.getString("com.wa.sdk.APP_ID"), meta.getString("com.wa.sdk.APP_KEY"));
        // Every script posted to JS is printed and counts as an event, which keeps settle waiting
        // another second.
        Cocos2dxJavascriptJavaBridge.console = script -> {
            System.out.println("JS    <- " + script);
            lastEvent = System.currentTimeMillis();
        };
        // setup() takes the activity through create, start and resume and makes it visible before
        // the first script line runs.
        ActivityController<SDKAppActivity> controller = Robolectric.buildActivity(SDKAppActivity.class).setup();
        SDKAppActivity activity = controller.get();
        activities.push(activity);
        // Paths.get throws when -Dmessages is not set; lines are played strictly in file order.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            // Blank lines and lines starting with # are skipped, so a script can carry its own
            // notes.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            JSONObject msg = new JSONObject(line);
            System.out.println("GAME  -> " + line.trim());
            // A line with both "press" and "back" counts as a press; anything without either goes
            // to onClientMsg.
            if (msg.has("press")) {
                press(msg.getString("press"));
            } else if (msg.has("back")) {
                // Back goes to the newest dialog while it still shows, otherwise to whichever
                // activity is on top of the stack.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    activities.peek().onBackPressed();
                }
            } else {
                // Client messages always reach the launcher activity, even while another activity
                // is on top.
                activity.onClientMsg(msg);
            }
            // Each step is settled before the next line is read, so what a step causes is printed
            // under it.
            settle();
        }
        // After the script, the launcher is torn down and settled once more so that anything
        // teardown posts is printed too.
        System.out.println("APP   finishing: " + activity.isFinishing());
        controller.pause().stop().destroy();
        settle();
    }

    /**
     * Runs the main looper in step with the clock until nothing new has shown, and the server
     * stand-in has answered no request, for a second.
     */
    private void settle() throws Exception {
        // The quiet second is counted from now, and the whole wait is capped at 30 seconds.
        lastEvent = System.currentTimeMillis();
        long end = lastEvent + 30_000;
        // Leaves after 1000 ms with no event or at the cap; for example, events at 0 ms and 400 ms
        // end the wait at about 1400 ms.
        while (System.currentTimeMillis() - lastEvent < 1000 && System.currentTimeMillis() < end) {
            if (SdkServer.get().inFlight() > 0) {
                lastEvent = System.currentTimeMillis();
            }
            // Advances the looper's clock by 50 ms and runs what fell due; the real sleep after it
            // gives background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            report();
            Thread.sleep(50);
        }
    }

    /**
     * Handles at most one activity start or finish per call, then any new toast and any dialog
     * that changed.
     */
    private void report() throws Exception {
        Activity top = activities.peek();
        // Taking the next started activity removes it from the shadow's queue, so each start is
        // handled once.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() == null) {
            // an intent for another app (e.g. the store page): nothing here runs it
            System.out.println("ACTIVITY " + started.intent.getAction() + " " + started.intent.getDataString());
            lastEvent = System.currentTimeMillis();
        } else if (started != null) {
            // An explicit intent: its activity is built from the class name with that intent and
            // set up, then pushed along with the intent.
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            activities.push(Robolectric.buildActivity(type, started.intent).setup().get());
            requests.push(started.intent);
            System.out.println("ACTIVITY " + type.getSimpleName());
            lastEvent = System.currentTimeMillis();
        } else if (top.isFinishing() && !requests.isEmpty()) {
            activities.pop();
            System.out.println("ACTIVITY " + top.getClass().getSimpleName() + " finished with result " + shadowOf(top).getResultCode());
            // The finished activity's result code and intent go to the activity below it, paired
            // with the intent that started it.
            shadowOf(activities.peek()).receiveResult(requests.pop(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            lastEvent = System.currentTimeMillis();
        }
        // Only the newest toast's text is printed; two toasts between polls print once.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("TOAST    " + ShadowToast.getTextOfLatestToast());
            lastEvent = System.currentTimeMillis();
        }
        // a dialog is printed when it shows and again whenever what it shows changes
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            if (dialog.isShowing()) {
                // A dialog that is not showing gives an empty list, which is neither printed nor
                // stored, so the texts it showed last stay in the map.
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            // put returns the previous texts (null the first time), so a new or changed dialog
            // prints and an unchanged one does not.
            if (!texts.isEmpty() && !texts.equals(dialogs.put(dialog, texts))) {
                System.out.println("DIALOG   " + texts);
                lastEvent = System.currentTimeMillis();
            }
        }
    }

    /**
     * Walks the tree depth-first, skipping every view that is not VISIBLE together with its whole
     * subtree; a TextView with empty text falls back to its content description.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Reads the private list of every root view in the process by reflection; the text must appear
     * in the top window only.
     */
    private static void press(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global);
        // dialogs stand above the activities' own windows, the newest on top
        View top = null;
        for (Object root : roots) {
            View view = (View) root;
            // With >=, a later root of equal window type wins, so of two dialogs the one added
            // last is used.
            if (top == null || ((WindowManager.LayoutParams) view.getLayoutParams()).type
                    >= ((WindowManager.LayoutParams) top.getLayoutParams()).type) {
                top = view;
            }
        }
        View target = find(top, text);
        if (target == null) {
            throw new IllegalStateException("no view shows \"" + text + "\" in the window on top");
        }
        // The click runs at once; any work it posts is run by the settle that follows.
        target.performClick();
    }

    /**
     * Depth-first, parent before children; the first match with a clickable view at or above it
     * wins, otherwise the result is null.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||: a view matches on its own text only if it is a TextView, and
        // on its content description whatever its type.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            // the view itself or the nearest one around it that takes clicks
            for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                // If nothing from the match up to the root takes clicks, the search goes on into
                // the matched view's children.
                if (target.hasOnClickListeners()) {
                    return target;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
