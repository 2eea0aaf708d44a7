/*
 * Checks that each activity of the telemarketing package can be built and shows a layout for a
 * logged-in agent. Before each test a CallCentre is started and the SDK is initialised and pointed
 * at its addresses; afterwards the SDK disconnects and the CallCentre closes. The test logs in
 * first, then builds each activity in turn from a prepared intent, idles the main looper so early
 * network answers are handled while it is open, checks its content view, and takes it down before
 * the next one.
 */
package com.sobot.telemarketing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.sobot.callbase.model.CallTaskDetailsModel;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.telemarketing.SobotTMApi;
import com.sobot.telemarketing.model.SobotTMConfigEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.callcentre.CallCentre;

/**
 * Every activity of com.sobot.telemarketing opens (layout, views, resources) for a logged-in agent of
 * the stand-in call centre, stays open while its first network answers arrive, and closes again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotTMActivitiesTest {
    private static final String ACCOUNT = "agent1@standin.test";
    private static final String PASSWORD = "standin-pass-1";

    private CallCentre cc;

    @Before
    public void setUp() throws Exception {
        // The config below takes its host and socket addresses from the running CallCentre, so the
        // CallCentre has to be started before setHost.
        cc = CallCentre.start(0);
        Application app = RuntimeEnvironment.getApplication();
        SobotTMApi.init(app);
        SobotTMConfigEntity config = new SobotTMConfigEntity();
        config.setCallApiHost(cc.callApiHost());
        config.setOpenApiHost(cc.openApiHost());
        config.setStompSocketUri(cc.stompSocketUri());
        config.setJanusSocketUri(cc.janusSocketUri());
        config.setSipProxy(cc.sipProxy());
        SobotTMApi.setHost(app, config);
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects the SDK while the CallCentre can still answer, and only then closes the
        // CallCentre.
        SobotTMApi.disConnnet(RuntimeEnvironment.getApplication());
        cc.close();
    }

    @Test
    public void everyActivityOfThePackageOpens() {
        Application app = RuntimeEnvironment.getApplication();
        final Object[] login = new Object[1];
        // The callback keeps only the result code, so login[0] stays null until an answer arrives;
        // if none comes within 10 s, the assertion below fails with null.
        SobotTMApi.loginUser(app, ACCOUNT, PASSWORD, false, (code, msg, data) -> login[0] = code);
        idleUntil(() -> login[0] != null, 10000);
        assertEquals(SobotResultCode.CODE_SUCCEEDED, login[0]);
        assertNotNull(SobotLoginTools.getInstance().getServiceInfo());

        CallTaskDetailsModel contact = new CallTaskDetailsModel();
        contact.setRecordId("r1");
        contact.setCampaignId("c1");
        ArrayList<CallTaskDetailsModel> contacts = new ArrayList<>();
        contacts.add(contact);

        // LinkedHashMap keeps insertion order, so the activities open in the order listed, with
        // the console first.
        Map<Class<? extends Activity>, Intent> screens = new LinkedHashMap<>();
        screens.put(SobotTMActivity.class, new Intent(app, SobotTMActivity.class));
        screens.put(SobotTMSignInActivity.class, new Intent(app, SobotTMSignInActivity.class));
        screens.put(SobotTMSignInInfoActivity.class, new Intent(app, SobotTMSignInInfoActivity.class));
        // The call screen gets the intent its own initCallMeIntent builds, with a number to call,
        // instead of a bare intent.
        screens.put(SobotTMStatusActivity.class, SobotTMStatusActivity.initCallMeIntent(app, "13800000000"));
        screens.put(SobotTMTaskDetailsActivity.class, new Intent(app, SobotTMTaskDetailsActivity.class)
                .putExtra("taskId", "c1").putExtra("taskName", "task").putExtra("status", 2));
        screens.put(SobotTMCalenderActivity.class, new Intent(app, SobotTMCalenderActivity.class));
        screens.put(SobotTMCustomPickActivity.class, new Intent(app, SobotTMCustomPickActivity.class)
                .putExtra("startTime", 0L).putExtra("endTime", 0L).putExtra("callType", "").putExtra("answerStatus", ""));
        screens.put(SobotTMDetailsActivity.class, new Intent(app, SobotTMDetailsActivity.class)
                .putExtra("callID", "call-1").putExtra("customerId", "").putExtra("defaultIndex", 1));
        screens.put(SobotTMNumberActivity.class, new Intent(app, SobotTMNumberActivity.class));
        // The one-element contact list carries the same record and campaign ids ("r1", "c1") as
        // the extras, so the screen's ids match an entry in its list.
        screens.put(SobotTMTaskContactDetailActivity.class, new Intent(app, SobotTMTaskContactDetailActivity.class)
                .putExtra("recordId", "r1").putExtra("campaignId", "c1").putExtra("taskRecordList", contacts));

        for (Map.Entry<Class<? extends Activity>, Intent> screen : screens.entrySet()) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.getKey(), screen.getValue()).setup();
            Activity activity = controller.get();
            // Keeps the activity open for 1.5 s of real time, so answers to the requests it sent
            // on creation are delivered to it while it is alive.
            idleFor(1500);
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(screen.getKey().getSimpleName() + " shows its layout", content.getChildCount() > 0);
            // Each activity is paused, stopped and destroyed before the next is built, so only one
            // screen is open at a time.
            controller.pause().stop().destroy();
            idleFor(100);
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper's due tasks and yields to other threads until the condition holds or
     * the timeout passes; on timeout it returns without failing, leaving the caller's assertion to
     * fail.
     */
    private static void idleUntil(Condition condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.met() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Same loop as idleUntil, but for a fixed span of wall-clock time with no condition, so it
     * always takes the full time.
     */
    private static void idleFor(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
