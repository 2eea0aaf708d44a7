package com.sobot.telemarketing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.sobot.callbase.listener.SobotCallOption;
import com.sobot.callbase.listener.SobotVoipCallListener;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultBlock;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.telemarketing.model.SobotTMConfigEntity;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.callcentre.CallCentre;

/**
 * Shared plumbing of the call-centre SDK tests: the stand-in call centre, the app's start
 * (SobotTMApi.init + setHost), logins, and waiting while playing Android's part (the paused main
 * looper is idled; services the code starts or stops are built, fed their start commands, or
 * destroyed).
 */
public final class TMTestSupport {
    public static final String AGENT1 = "agent1@standin.test";
    public static final String PASS1 = "standin-pass-1";
    public static final String AGENT2 = "agent2@standin.test";
    public static final String PASS2 = "standin-pass-2";

    /** Running services by class, as Android keeps one instance of each. */
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;
    private static long lastStep;
    /** Activities opened here; one that finishes is paused, stopped and destroyed, as Android does. */
    private static final List<ActivityController<? extends Activity>> ACTIVITIES = new ArrayList<>();

    private TMTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in and points the SDK at it, as the app's Application does. */
    public static CallCentre start() throws IOException {
        return start(null);
    }

    /** As {@link #start()}, with the stand-in seeded from the given file (null: its own seed). */
    public static CallCentre start(Path seed) throws IOException {
        CallCentre cc = CallCentre.start(0, seed);
        SERVICES.clear();
        // the ring tone plays as any sound would
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        SobotTMApi.init(app());
        SobotTMConfigEntity config = new SobotTMConfigEntity();
        config.setCallApiHost(cc.callApiHost());
        config.setOpenApiHost(cc.openApiHost());
        config.setStompSocketUri(cc.stompSocketUri());
        config.setJanusSocketUri(cc.janusSocketUri());
        config.setSipProxy(cc.sipProxy());
        SobotTMApi.setHost(app(), config);
        return cc;
    }

    /** Undoes what a test left: sockets, the phone service, the login, the listeners; stops the stand-in. */
    public static void stop(CallCentre cc) throws IOException {
        for (ActivityController<? extends Activity> c : ACTIVITIES) {
            c.get().finish();
        }
        closeFinishedActivities();
        SobotTMApi.disConnnet(app());
        pumpServices();
        for (ServiceController<? extends Service> c : SERVICES.values()) {
            c.destroy();
        }
        SERVICES.clear();
        SobotLoginTools.getInstance().clearLoginInfo();
        SobotCallOption.voipCallListener = null;
        SobotCallOption.voipRegisterListener = null;
        cc.close();
    }

    /** SobotTMApi.loginUser without opening the console; the answer. */
    public static Result login(String account, String password) {
        Result r = new Result();
        SobotTMApi.loginUser(app(), account, password, false, r);
        return r.await();
    }

    /**
     * Logs agent1 in, sets a call listener, signs in over WebRTC with extension 1001 (Janus
     * registration, then RequestAgentLogin), and sets the agent ready, which stores the login status
     * the call screen checks.
     */
    public static CallListener signInOverWebrtc(CallCentre cc, Events events) {
        Result r = login(AGENT1, PASS1);
        assertTrue(r.toString(), r.ok());
        CallListener calls = new CallListener();
        SobotTMOpenApi.setVoipCallListener(calls);
        r = new Result();
        SobotTMOpenApi.agentLogin(app(), "1", "webrtc", "1001", "", r);
        assertTrue(r.await().toString(), r.ok());
        events.await("EventAgentLogin");
        r = new Result();
        SobotTMOpenApi.agentReady(app(), r);
        assertTrue(r.await().toString(), r.ok());
        waitFor("login status stored", () -> "1".equals(SobotTMSharedPreferencesUtils.getInstance(app()).get("sobot_call_loginStatus", "0")));
        return calls;
    }

    /**
     * Opens the call screen as the app does (initIntent with the number to show); waits until the
     * stand-in rang the agent's phone, the SDK answered it by itself and the call is established.
     */
    public static SobotTMStatusActivity dial(CallCentre cc, Events events, CallListener calls, String number) {
        int connected = calls.connected;
        int established = events.count("EventEstablished");
        SobotTMStatusActivity screen = open(SobotTMStatusActivity.class, SobotTMStatusActivity.initIntent(app(), "", number));
        waitFor("RequestMakeCall", () -> cc.lastStompRequest() != null
                && "RequestMakeCall".equals(cc.lastStompRequest().get("messageID").getAsString()));
        waitFor("connected", () -> calls.connected > connected && events.count("EventEstablished") > established);
        assertTrue(calls.lastIncomingAnswersItself);
        return screen;
    }

    /** Counts what the SDK tells the app's call listener. */
    public static final class CallListener implements SobotVoipCallListener {
        public volatile int incoming;
        public volatile int connected;
        public volatile int disconnected;
        public volatile boolean lastIncomingAnswersItself;

        @Override
        public void onCallIncoming(String jsep, boolean isCallPhone, String userPhone) {
            lastIncomingAnswersItself = isCallPhone;
            incoming++;
        }

        @Override
        public void onCallConnected() {
            connected++;
        }

        @Override
        public void onCallDisconnected() {
            disconnected++;
        }
    }

    /** Idles the main looper (and plays Android's part for services) until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            step();
        }
    }

    /** Lets the given time pass on the main looper (delayed posts run) and for the network. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * One turn of Android's part: the main looper's clock moves on by the real time passed (at most
     * 100 ms a turn, so delayed posts never run before their time does), due messages run, started
     * services and finished activities are handled.
     */
    private static void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        long passed = Math.max(0, Math.min(100, now - lastStep));
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
        pumpServices();
        closeFinishedActivities();
    }

    /** Builds each service the code started (or feeds the running one its start command) and destroys each it stopped. */
    @SuppressWarnings("unchecked")
    public static void pumpServices() {
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<? extends Service> cls;
            try {
                cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> c = SERVICES.get(cls);
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                SERVICES.put(cls, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = SERVICES.remove(classOf(intent));
            if (c != null) {
                c.destroy();
            }
        }
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = SERVICES.get(cls);
        return c == null ? null : cls.cast(c.get());
    }

    /** Opens the next activity the code started (Android's part): created, started and resumed. */
    public static <T extends Activity> T startNextActivity(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return open(expected, intent);
    }

    /** Opens an activity with the intent: created, started and resumed. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        ACTIVITIES.add(c);
        return c.get();
    }

    private static void closeFinishedActivities() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(ACTIVITIES)) {
            if (c.get().isFinishing()) {
                ACTIVITIES.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Records the STOMP events the SDK posts on its bus ("receive_stomp_msg"). */
    public static final class Events implements Observer<CallStompMsgModel> {
        public final List<String> ids = new CopyOnWriteArrayList<>();
        public final List<String> bodies = new CopyOnWriteArrayList<>();

        public static Events listen() {
            Events e = new Events();
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeForever(e);
            return e;
        }

        @Override
        public void onChanged(CallStompMsgModel m) {
            if (m != null && m.getStompMessageID() != null) {
                ids.add(m.getStompMessageID());
                bodies.add(m.getStompMessageContent());
            }
        }

        public int count(String id) {
            int n = 0;
            for (String i : ids) {
                if (i.equals(id)) {
                    n++;
                }
            }
            return n;
        }

        /** Waits until the event has arrived; its body (the last one of that id). */
        public String await(String id) {
            waitFor(id, () -> ids.contains(id));
            return bodies.get(ids.lastIndexOf(id));
        }

        public void close() {
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).removeObserver(this);
        }
    }

    /** A result block that keeps the first answer it gets. */
    public static final class Result implements SobotResultBlock {
        public volatile SobotResultCode code;
        public volatile String msg;
        public volatile Object obj;

        @Override
        public void resultBolok(SobotResultCode code, String msg, Object obj) {
            if (this.code == null) {
                this.msg = msg;
                this.obj = obj;
                this.code = code;
            }
        }

        /** Waits for the answer; this. */
        public Result await() {
            waitFor("an answer", () -> code != null);
            return this;
        }

        public boolean ok() {
            return code == SobotResultCode.CODE_SUCCEEDED;
        }

        @Override
        public String toString() {
            return code + " " + msg + " " + obj;
        }
    }
}
