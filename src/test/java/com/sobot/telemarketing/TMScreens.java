package com.sobot.telemarketing;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.shown;
import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static com.sobot.telemarketing.TMTestSupport.PASS1;
import static com.sobot.telemarketing.TMTestSupport.app;
import static com.sobot.telemarketing.TMTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sobot.telemarketing.activity.SobotTMActivity;
import com.sobot.telemarketing.activity.SobotTMSignInActivity;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.Consumer;

import standin.callcentre.CallCentre;

/** Steps through the call-centre SDK's screens that several screen tests share (on top of TMTestSupport). */
final class TMScreens {
    private TMScreens() {
    }

    /** A copy of the stand-in's seed with the given changes, as a file. */
    static Path seed(Consumer<JsonObject> edit) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "callcentre", "seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Path p = Files.createTempFile("seed", ".json");
        p.toFile().deleteOnExit();
        Files.write(p, seed.toString().getBytes(StandardCharsets.UTF_8));
        return p;
    }

    /** SobotTMApi.startWithAcount from an activity with the stand-in's agent, then the console it opens. */
    static SobotTMActivity openConsole() {
        TMTestSupport.Result r = new TMTestSupport.Result();
        SobotTMApi.startWithAcount(Robolectric.buildActivity(Activity.class).setup().get(), AGENT1, PASS1, r);
        assertTrue(r.toString(), r.await().ok());
        SobotTMActivity console = open(SobotTMActivity.class);
        waitFor("the agent's states", () -> SobotTMSharedPreferencesUtils.getInstance(app()).get("sobot_call_StatusList_V6", ArrayList.class) != null);
        return console;
    }

    /** Signs the agent in from the console's header with what the sign-in screen offers (App, extension 1001). */
    static void signIn(SobotTMActivity console, CallCentre cc) {
        SobotTMSignInActivity signIn = openSignIn(console);
        waitFor("extension and phone type", () -> "1001".equals(text(signIn, R.id.tv_ext_num))
                && signIn.getString(R.string.call_source_app).equals(text(signIn, R.id.tv_type)));
        signIn(signIn, console, cc);
    }

    /** The sign-in screen, opened from the console's header. */
    static SobotTMSignInActivity openSignIn(SobotTMActivity console) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(console, R.id.sobot_call_title_login);
        return open(SobotTMSignInActivity.class);
    }

    /** Taps sign-in and waits until the agent is online on the stand-in and in the console's header. */
    static void signIn(SobotTMSignInActivity signIn, SobotTMActivity console, CallCentre cc) {
        click(signIn, R.id.btn_login_call);
        waitFor("the agent online", () -> cc.agentState(AGENT1) == 1 && signIn.isFinishing());
        waitFor("the header online", () -> console.getString(R.string.sobot_custom_v6_free).equals(text(console, R.id.sobot_call_title_status)));
    }

    /** Plays Android's part for the next started activity, which must be of the given class. */
    static <T extends Activity> T open(Class<T> cls) {
        return TMTestSupport.open(cls, started(cls));
    }

    /** The next started activity's intent, which must be for the given class. */
    static Intent started(Class<?> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
            for (Fragment child : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (cls.isInstance(child)) {
                    return (T) child;
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static void click(Activity a, int id) {
        assertTrue(shown(a.findViewById(id)).performClick());
        TMTestSupport.idle(50);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row of a list at the position, laid out. */
    static View row(RecyclerView rv, int position) {
        layout(rv);
        rv.scrollToPosition(position);
        layout(rv);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    static void layout(View v) {
        int w = v.getWidth() > 0 ? v.getWidth() : 1080;
        int h = v.getHeight() > 0 ? v.getHeight() : 1920;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** The i-th row of the last popup menu shown. */
    static View popupRow(int i) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("no popup menu", popup);
        return ((ViewGroup) popup.getContentView()).getChildAt(i);
    }

    /** The popup menu row with this text. */
    static View popupRow(String title) {
        ViewGroup menu = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** A finger dragged over the view from one height to another. */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float[] ys = {fromY, fromY + (toY - fromY) / 10, toY};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, ys[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, ys[2], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, ys[2], 0));
    }
}
