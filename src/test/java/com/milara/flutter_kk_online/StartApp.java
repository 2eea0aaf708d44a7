package com.milara.flutter_kk_online;

import static com.milara.flutter_kk_online.AppTestSupport.callCentre;
import static com.milara.flutter_kk_online.AppTestSupport.live;
import static com.milara.flutter_kk_online.AppTestSupport.liveCallRecord;
import static com.milara.flutter_kk_online.AppTestSupport.waitFor;

import android.widget.TextView;

import com.caltavex.pjsipsdk.R;
import com.caltavex.pjsipsdk.page.PjsipCallMainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.milara.flutter_kk_online.zc.ZcManager;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The start command (README, "Start"; left out of the default test run):
 * {@code mvn -B test -Dtest=StartApp -Dcalls='method [JSON arguments];...'}.
 * Starts the stand-ins, starts the app as Android does (MyApplication from the manifest, then the
 * launcher intent's MainActivity), then plays the Dart side of online.MethodChannel: each call in
 * turn, printing its reply, what the user is shown (toasts) and each call native code makes back to
 * Dart. For a call that gets through, the far side hangs up once it is connected, so the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final long ANSWER_MS = 60_000;
    private int toasts;

    @BeforeClass
    public static void startServers() throws Exception {
        AppTestSupport.startServers();
        System.out.println("call centre " + callCentre.callApiHost() + ", SIP accounts " + AppTestSupport.sipServer.baseUrl());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        AppTestSupport.stopServers();
    }

    @Test
    public void run() {
        Dart dart = new Dart(AppTestSupport.launch(), System.out);
        for (String line : System.getProperty("calls", "").split(";")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            Map<?, ?> arguments = space < 0 ? null : new Gson().fromJson(line.substring(space + 1), Map.class);
            Dart.Reply reply = dart.call(method, arguments);
            if (!waitFor(ANSWER_MS, () -> shown() | reply.answered())) {
                System.out.println("no reply to " + method + " within " + ANSWER_MS / 1000 + " s");
            } else if (Boolean.TRUE.equals(reply.value) && method.equals("callMoblie")) {
                hangUpSipCall();
            } else if (Boolean.TRUE.equals(reply.value) && method.equals("callZhiChiMoblie") && ZcManager.Companion.getInstance().isCalling()) {
                hangUpCallCentreCall(dart, (String) arguments.get("loginUser"));
            }
            waitFor(500, this::shown);
        }
        AppTestSupport.shutDown();
    }

    /** The SIP call: once the call screen shows it connected, the far side hangs up. */
    private void hangUpSipCall() {
        boolean connected = waitFor(ANSWER_MS, () -> shown() | isConnected());
        if (connected && isConnected()) {
            System.out.println("far side hangs up the SIP call");
            Call.remoteHangup();
            waitFor(ANSWER_MS, () -> shown() | live(PjsipCallMainActivity.class) == null);
        }
    }

    private static boolean isConnected() {
        PjsipCallMainActivity screen = live(PjsipCallMainActivity.class);
        return screen != null && "通话中".contentEquals(((TextView) screen.findViewById(R.id.tv_state_PjsipCallMainActivity)).getText());
    }

    /** The call-centre call: once connected, the customer hangs up; Dart then hears zcOutboundCallOver and the call screen closes. */
    private void hangUpCallCentreCall(Dart dart, String account) {
        int heard = dart.heard.size();
        if (waitFor(ANSWER_MS, () -> shown() | liveCallRecord() != null)) {
            JsonObject call = liveCallRecord();
            System.out.println("far side hangs up call " + call.get("callID").getAsString());
            callCentre.hangupFromFarSide(account);
            waitFor(ANSWER_MS, () -> shown() | dart.heard.size() > heard);
            waitFor(ANSWER_MS, () -> shown() | live(SobotTMStatusActivity.class) == null);
        }
    }

    /** Prints a toast shown since the last look; false, so it can join a wait condition. */
    private boolean shown() {
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return false;
    }
}
