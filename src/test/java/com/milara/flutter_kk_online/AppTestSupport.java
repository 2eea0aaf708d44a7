package com.milara.flutter_kk_online;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import standin.callcentre.CallCentre;
import standin.sipaccount.SipAccountServer;

/**
 * Shared plumbing of the app's tests and of StartApp: the stand-ins the app is pointed at (system
 * properties set before Robolectric creates MyApplication), the launch of the launcher intent's
 * activity, and Android's part for the activities and services the code starts or stops, played
 * while the paused main looper is idled along with real time.
 */
public final class AppTestSupport {
    public static CallCentre callCentre;
    public static SipAccountServer sipServer;

    private static final List<ActivityController<? extends Activity>> ACTIVITIES = new ArrayList<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;

    private AppTestSupport() {
    }

    /** Starts the stand-in call centre and SIP-account server on free ports; the app reads their addresses. */
    public static void startServers() throws IOException {
        callCentre = CallCentre.start(0);
        sipServer = SipAccountServer.start(0);
        System.setProperty("sobot.callApiHost", callCentre.callApiHost());
        System.setProperty("sobot.openApiHost", callCentre.openApiHost());
        System.setProperty("sobot.stompSocketUri", callCentre.stompSocketUri());
        System.setProperty("sobot.janusSocketUri", callCentre.janusSocketUri());
        System.setProperty("sobot.sipProxy", callCentre.sipProxy());
        System.setProperty(AppConfig.BASE_URL_KEY, sipServer.baseUrl());
    }

    public static void stopServers() throws IOException {
        sipServer.close();
        callCentre.close();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android starts the app (MyApplication is up): the user has granted the microphone; the launcher intent opens. */
    public static MainActivity launch() {
        ACTIVITIES.clear();
        SERVICES.clear();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return (MainActivity) open(intent);
    }

    /** Android's part when the app goes away: every open activity and running service is destroyed. */
    public static void shutDown() {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            ACTIVITIES.get(i).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> c : SERVICES.values()) {
            c.destroy();
        }
        ACTIVITIES.clear();
        SERVICES.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles along with real time, playing Android's part, until the condition holds; whether it did within the time. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            step();
        }
        return true;
    }

    /** The newest open (not finishing) activity of the class, or null. */
    public static <T extends Activity> T live(Class<T> cls) {
        ActivityController<? extends Activity> c = liveController(cls);
        return c == null ? null : cls.cast(c.get());
    }

    /** The stand-in's current call, connected and not yet ended, of the agent's calls; null if none. */
    public static JsonObject liveCallRecord() {
        List<JsonObject> records = callCentre.callRecords();
        JsonObject last = records.isEmpty() ? null : records.get(records.size() - 1);
        return last != null && last.get("bridgeTime").getAsLong() > 0 && last.get("endTime").getAsLong() == 0 ? last : null;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ShadowApplication shadow = shadowOf(app());
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            ActivityController<? extends Activity> top = liveController(classOf(intent));
            if (top != null && reusesInstance(intent)) {
                top.newIntent(intent);
            } else {
                open(intent);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(ACTIVITIES)) {
            if (c.get().isFinishing()) {
                ACTIVITIES.remove(c);
                c.pause().stop().destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            ServiceController<? extends Service> c = SERVICES.get(classOf(intent));
            if (c == null) {
                c = Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create();
                SERVICES.put(classOf(intent), c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = SERVICES.remove(classOf(intent));
            if (c != null) {
                c.destroy();
            }
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Activity open(Intent intent) {
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent).setup();
        ACTIVITIES.add(c);
        return c.get();
    }

    private static ActivityController<? extends Activity> liveController(Class<?> cls) {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = ACTIVITIES.get(i);
            if (c.get().getClass() == cls && !c.get().isFinishing()) {
                return c;
            }
        }
        return null;
    }

    /** A live instance takes the intent (onNewIntent) for SINGLE_TOP starts and singleTop/singleTask activities. */
    private static boolean reusesInstance(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
