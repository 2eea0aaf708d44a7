/*
 * Gives SIP phone SDK tests one shared setup and a set of wait-and-check steps. The constructor
 * starts a SIP-account server, points the app config at it, grants the microphone, clears the
 * phone manager singleton and records every login or call error broadcast in errors. Each wait
 * idles the paused main looper in real time, so broadcasts, started activities and text changes
 * show up between polls. liveCallScreen chains these steps: the manager's call, then the main
 * screen, then the call screen, then the connected state.
 */
package com.caltavex.pjsipsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavex.pjsipsdk.broadcast.PJSipErrorBroadcast;
import com.caltavex.pjsipsdk.page.PjsipCallMainActivity;
import com.caltavex.pjsipsdk.page.PjsipMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import config.AppConfig;
import standin.sipaccount.SipAccountServer;

/** Shared steps of the SIP phone SDK tests: stand-in server, the app's entry, Android's part. */
public class PhoneTestSupport {
    public final Application app = RuntimeEnvironment.getApplication();
    public final SipAccountServer server;
    public final List<Intent> errors = new ArrayList<>();

    /**
     * Port 0 lets the server pick a free port. The base-URL property must be set before manager()
     * first runs, because that is when AppConfig is read.
     */
    public PhoneTestSupport() throws Exception {
        server = SipAccountServer.start(0);
        System.setProperty(AppConfig.BASE_URL_KEY, server.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Without this reset, getInstance would return the manager built on an earlier test's
        // Application.
        HollyPhoneManager2.instance = null; // init again with this test's application
        IntentFilter filter = new IntentFilter(PJSipErrorBroadcast.ACTION_LOGIN_ERROR);
        filter.addAction(PJSipErrorBroadcast.ACTION_CALL_ERROR);
        // Receives both error actions. Delivery happens on the main looper, so intents only reach
        // errors while await idles it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public HollyPhoneManager2 manager() {
        return HollyPhoneManager2.getInstance(app);
    }

    /**
     * Pairs arguments as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key. A repeated key keeps its last value.
     */
    public static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Idles the main looper until value() is non-null (and not false), or fails after 10 s. */
    public static <T> T await(String what, Supplier<T> value) {
        // Each round idles the looper, reads the value, then sleeps 10 ms so that background
        // threads can move on. Boolean.FALSE counts as not ready, so a Boolean condition can be
        // awaited directly.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so the return below is never reached.
        fail("timed out waiting for " + what);
        return null;
    }

    /** Android's part: builds the activity the code started last, which must be of this class. */
    public <T extends Activity> T startedActivity(Class<T> cls) {
        // getNextStartedActivity takes the oldest pending start, so started activities must be
        // asked for in the order they were started.
        Intent intent = await(cls.getSimpleName() + " start", () -> shadowOf(app).getNextStartedActivity());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The control about to be tapped, once laid out: fails unless it has a size and shows a word or an image. */
    public static <V extends View> V shown(V v) {
        // Idling first lets layout run, so width and height are set before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
        assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " shows no word or image", showsSomething(v));
        return v;
    }

    /**
     * A TextView counts when its text is not empty. An ImageView counts when it has a background,
     * or a drawable with positive intrinsic width (a drawable reporting -1, as a ColorDrawable
     * does, does not count). Any other group counts through any child that does. A view that is
     * not visible, or has zero width or height, never counts, and neither do its children.
     */
    private static boolean showsSomething(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText().length() > 0;
        }
        if (v instanceof ImageView && (v.getBackground() != null || ((ImageView) v).getDrawable() != null
                && ((ImageView) v).getDrawable().getIntrinsicWidth() > 0)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsSomething(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The error broadcast that arrives next. */
    public Intent nextError() {
        // Oldest first: only the head of the list is returned and then removed, so each broadcast
        // is consumed exactly once.
        Intent intent = await("error broadcast", () -> errors.isEmpty() ? null : errors.get(0));
        errors.remove(0);
        return intent;
    }

    /** callMoblie up to a live call screen (the far end has answered). */
    public PjsipCallMainActivity liveCallScreen(Map<String, String> params) throws Exception {
        // call starts PjsipMainActivity, which then starts the call screen. That is why the two
        // startedActivity calls come in this order.
        manager().call(params);
        PjsipMainActivity main = startedActivity(PjsipMainActivity.class);
        PjsipCallMainActivity screen = startedActivity(PjsipCallMainActivity.class);
        // Waits until the main screen has finished itself.
        await("main screen closed", main::isFinishing);
        android.widget.TextView state = screen.findViewById(com.caltavex.pjsipsdk.R.id.tv_state_PjsipCallMainActivity);
        // Polls the call screen's state label until it equals the connected-state text.
        await("call connected", () -> "通话中".contentEquals(state.getText()));
        return screen;
    }
}
