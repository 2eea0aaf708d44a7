/*
 * Calls MainActivity's method channel the way Dart does, using a Dart helper on the activity
 * opened from the launcher intent. Each call waits in real time for a reply while Android's part
 * is played. Tests then check the reply, the toasts, the open activities and the call centre's
 * call records and agent state. The servers run once per class. Each test resets the phone manager
 * singleton and launches again. tearDown resets the agent and destroys every activity and service,
 * so each test starts with the agent logged out.
 */
package com.milara.flutter_kk_online;

import static com.milara.flutter_kk_online.AppTestSupport.callCentre;
import static com.milara.flutter_kk_online.AppTestSupport.live;
import static com.milara.flutter_kk_online.AppTestSupport.liveCallRecord;
import static com.milara.flutter_kk_online.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.caltavex.pjsipsdk.R;
import com.caltavex.pjsipsdk.page.PjsipCallMainActivity;
import com.caltavex.pjsipsdk.utils.HollyPhoneManager2;
import com.caltavex.pjsipsdk.utils.PhoneTestSupport;
import com.milara.flutter_kk_online.zc.ZcCallBack;
import com.milara.flutter_kk_online.zc.ZcManager;
import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.flutter.plugin.common.MethodCall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.callcentre.CallCentre;

/** The app's channel methods, called as Dart calls them on MainActivity opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * AGENT1 and PASS1 must be an account the call centre accepts; an unknown login gets the error
     * toast checked below. OTHER_DN is the customer number each call-centre call dials.
     */
    private static final String AGENT1 = "agent1@standin.test";
    private static final String PASS1 = "standin-pass-1";
    private static final String OTHER_DN = "13900000000";
    private MainActivity activity;
    private Dart dart;

    /**
     * Runs before Robolectric creates each test's application, so the server addresses set as
     * system properties are in place when the app reads them.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        AppTestSupport.startServers();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        AppTestSupport.stopServers();
    }

    @Before
    public void setUp() {
        HollyPhoneManager2.instance = null; // each test has a new application
        activity = AppTestSupport.launch();
        // A null echo means nothing is printed.
        dart = new Dart(activity, null);
    }

    @Test
    public void deviceMethodsAnswerTheDeviceValues() {
        assertEquals(Build.VERSION.SDK_INT, answer("getAndroidSdkVersion", null).value);
        assertEquals(Build.MANUFACTURER, answer("manufacturer", null).value);
        assertEquals(Build.MODEL, answer("model", null).value);
        // A method the channel does not handle answers notImplemented rather than an error.
        assertEquals("notImplemented", answer("callSomethingElse", null).kind);
    }

    @Test
    public void callMoblieRunsTheSipCallUntilHangUp() {
        // The reply comes at once. The call then proceeds on its own, so the screen and the
        // connected state are awaited separately.
        assertEquals(true, answer("callMoblie", args("loginName", "1001@acc", "password", "secret", "phoneNum", "13800000000")).value);
        assertTrue(waitFor(20_000, () -> live(PjsipCallMainActivity.class) != null
                && "通话中".contentEquals(((TextView) live(PjsipCallMainActivity.class).findViewById(R.id.tv_state_PjsipCallMainActivity)).getText())));
        assertEquals("sip:913800000000@127.0.0.1", Call.lastCall().getDialedUri());

        // shown fails unless the hang-up control is laid out and visible before it is clicked.
        PhoneTestSupport.shown(live(PjsipCallMainActivity.class).findViewById(R.id.img_hangup_PjsipCallMainActivity)).performClick();
        assertTrue(waitFor(5_000, () -> live(PjsipCallMainActivity.class) == null));
    }

    @Test
    public void callMoblieErrorsReachTheUserWithoutCrashing() {
        // an account the SIP-account server refuses: its login error shows through MyBroadcastReceiver
        assertEquals(true, answer("callMoblie", args("loginName", "1001@nobody", "password", "secret", "phoneNum", "1")).value);
        // The login failure shows up only as a toast, and only after the server round trip, so the
        // test polls the latest toast.
        assertTrue(waitFor(20_000, () -> "获取Voxline网络电话域名失败".equals(ShadowToast.getTextOfLatestToast())));
        // a missing field, or no arguments at all: an error reply, and the app goes on
        Dart.Reply missing = answer("callMoblie", args("loginName", "1001@acc", "password", "secret"));
        assertEquals("error phoneNum 参数为空", missing.kind + " " + missing.message);
        // Null arguments also answer an error instead of throwing.
        assertEquals("error", answer("callMoblie", null).kind);
        // The activity stays open and still answers an ordinary call after the errors.
        assertFalse(activity.isFinishing());
        assertEquals(Build.VERSION.SDK_INT, answer("getAndroidSdkVersion", null).value);
    }

    @Test
    public void callZhiChiMoblieLogsInAndCallsUntilTheFarSideHangsUp() {
        String callID = placeCallCentreCall();
        assertNotNull(live(SobotTMStatusActivity.class));
        assertEquals(OTHER_DN, liveCallRecord().get("customerNumber").getAsString());
        // The only argument to zcOutboundCallOver is the ended call's id.
        assertEquals(Collections.singletonMap("callID", callID), hangUp().arguments);

        // a second call goes straight to the dial: answered without a round trip to the call centre
        Dart.Reply second = dart.call("callZhiChiMoblie", zhiChi(PASS1));
        // One idle and no waitFor, so the reply must already be set after this single pass of the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, second.value);
        assertTrue(waitFor(20_000, () -> liveCallRecord() != null));
        hangUp();
    }

    @Test
    public void callZhiChiMoblieErrorsAnswerWithTheErrorShownToTheUser() {
        // An empty password still answers true; the failure reaches the user only as a toast.
        assertEquals(true, answer("callZhiChiMoblie", zhiChi("")).value);
        assertEquals("登录异常：账户、密码信息异常", ShadowToast.getTextOfLatestToast());
        Map<String, String> unknown = zhiChi(PASS1);
        unknown.put("loginUser", "nobody@standin.test");
        assertEquals(true, answer("callZhiChiMoblie", unknown).value);
        assertEquals("登录异常：账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(false, answer("zhiChiCallState", null).value);
    }

    @Test
    public void aCallCentreCallWithoutJanusAnswersWithTheErrorShownToTheUser() {
        // Points the socket URI at a path the call centre does not serve, so connecting fails
        // after login.
        SobotCallBaseUrl.setJanusSocketUri(callCentre.janusSocketUri().replace(CallCentre.JANUS_PATH, "/gone"));
        assertEquals(true, answer("callZhiChiMoblie", zhiChi(PASS1)).value);
        assertEquals("电话服务连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(false, answer("zhiChiCallState", null).value);
    }

    @Test
    public void zhiChiCallStateTellsWhetherACallIsOn() {
        placeCallCentreCall();
        assertEquals(true, answer("zhiChiCallState", null).value);
        hangUp();
        assertEquals(false, answer("zhiChiCallState", null).value);
    }

    @Test
    public void aLaterAgentLoginDuringTheCallDoesNotCallAgain() {
        placeCallCentreCall();
        CallStompMsgModel login = new CallStompMsgModel();
        login.setStompMessageID("EventAgentLogin");
        login.setStompMessageContent("{\"agentState\":1}");
        SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).post(login);
        // The condition is never true, so this just plays Android's part for 3 s; its result is
        // ignored.
        waitFor(3_000, () -> false); // a second answer to the call would throw here
        assertEquals(true, answer("zhiChiCallState", null).value);
        hangUp();
    }

    @Test
    public void aCallCentreCallRunsFromTheApplicationContext() {
        // Starts non-null, so assertNull below passes only if onCallOver has run with a null
        // message.
        String[] over = {"not answered"};
        // Passes the Application, not an activity, as the context.
        ZcManager.Companion.getInstance().doOutboundCall(AppTestSupport.app(), zhiChi(PASS1), new ZcCallBack() {
            @Override
            public void onCallOver(String errorMsg) {
                over[0] = errorMsg;
            }

            @Override
            public void onCallDisconnected(String callID) {
            }
        });
        assertTrue(waitFor(20_000, () -> liveCallRecord() != null));
        assertNull(over[0]);
        callCentre.hangupFromFarSide(AGENT1);
        assertTrue(waitFor(10_000, () -> live(SobotTMStatusActivity.class) == null));
    }

    @Test
    public void zhiChiResetLogsTheAgentOutAndTheNextCallLogsInAgain() {
        placeCallCentreCall();
        hangUp();
        assertEquals(true, answer("zhiChiReset", null).value);
        // The test expects agentState 0 once the reset has reached the call centre, and 1 again
        // after the next login.
        assertTrue(waitFor(10_000, () -> callCentre.agentState(AGENT1) == 0));
        placeCallCentreCall();
        assertEquals(1, callCentre.agentState(AGENT1));
        hangUp();
    }

    @After
    public void tearDown() {
        // The result and the wait are not asserted here. A test that never logged in reaches state
        // 0 as well.
        answer("zhiChiReset", null);
        waitFor(10_000, () -> callCentre.agentState(AGENT1) == 0);
        // Destroys activities newest first, then services, so nothing carries over into the next
        // launch.
        AppTestSupport.shutDown();
    }

    /** callZhiChiMoblie for agent1 up to a connected call; its call id. */
    private String placeCallCentreCall() {
        assertEquals(true, answer("callZhiChiMoblie", zhiChi(PASS1)).value);
        assertTrue(waitFor(20_000, () -> liveCallRecord() != null));
        // The newest record is the connected call that liveCallRecord found.
        return liveCallRecord().get("callID").getAsString();
    }

    /** The far side hangs up: Dart hears the call's end, and the call screen closes; what Dart heard. */
    private MethodCall hangUp() {
        // The count before the hang-up makes dart.heard.get(heard) the first call Dart hears after
        // it.
        int heard = dart.heard.size();
        callCentre.hangupFromFarSide(AGENT1);
        // Waits for both: Dart has heard something new, and the status screen has closed.
        assertTrue(waitFor(10_000, () -> dart.heard.size() > heard && live(SobotTMStatusActivity.class) == null));
        MethodCall end = dart.heard.get(heard);
        assertEquals("zcOutboundCallOver", end.method);
        return end;
    }

    /**
     * Returns a mutable HashMap, so a test can replace a field, as the unknown-login test does.
     */
    private static Map<String, String> zhiChi(String password) {
        return args("loginUser", AGENT1, "loginPwd", password, "otherDN", OTHER_DN);
    }

    private Dart.Reply answer(String method, Object arguments) {
        Dart.Reply reply = dart.call(method, arguments);
        // Fails with the method's name if no reply arrives within 30 s.
        assertTrue("no reply to " + method, waitFor(30_000, reply::answered));
        return reply;
    }

    /**
     * Pairs arguments as key, value; an odd count throws on the last key.
     */
    static Map<String, String> args(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
