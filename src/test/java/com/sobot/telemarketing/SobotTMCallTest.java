/*
 * Places outbound calls from the status screen after a WebRTC sign-in, then checks the in-call
 * controls and the three ways a call ends. Each dial goes through TMTestSupport.dial. The click
 * helper presses a control and waits for the STOMP event it should produce. The CallListener's
 * disconnected count tracks how many calls have ended, and the server's call records are checked
 * after the first two calls.
 */
package com.sobot.telemarketing;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.shown;
import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static com.sobot.telemarketing.TMTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.callcentre.CallCentre;

/** An outbound call from the call screen, answered by the SDK itself, ended from either side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotTMCallTest {
    private static final String NUMBER = "13900000001";
    private CallCentre cc;
    private TMTestSupport.Events events;
    private TMTestSupport.CallListener calls;

    @Before
    public void setUp() throws Exception {
        cc = TMTestSupport.start();
        events = TMTestSupport.Events.listen();
        calls = TMTestSupport.signInOverWebrtc(cc, events);
    }

    @After
    public void tearDown() throws Exception {
        events.close();
        TMTestSupport.stop(cc);
    }

    @Test
    public void callsOutTalksAndHangsUpFromEitherSide() {
        SobotTMStatusActivity screen = dial();
        TextView num = screen.findViewById(R.id.tv_num);
        assertEquals(NUMBER, num.getText().toString());
        // Only the prefix of the status text is compared with the talking string.
        TMTestSupport.waitFor("talk state", () -> statusOf(screen).startsWith(screen.getString(R.string.sobot_custom_tonghuazhong)));

        click(screen, R.id.tv_mute, "EventMuteOn");
        click(screen, R.id.tv_mute, "EventMuteOff");
        // After mute on and then off, the server must hold the call as not muted.
        assertFalse(cc.agent(AGENT1).call().muted());
        click(screen, R.id.tv_hold, "EventHeld");
        click(screen, R.id.tv_hold, "EventRetrieved");
        shown(screen.findViewById(R.id.tv_keyword)).performClick();
        // The keypad is opened before 5 is pressed; the digit is then read back from the latest
        // request.
        click(screen, R.id.ll_num_5, "EventDtmfSent");
        assertEquals("5", cc.lastStompRequest().get("dtmfDigits").getAsString());

        shown(screen.findViewById(R.id.ll_hang_up)).performClick();
        // The screen is already finishing right after the hang-up click.
        assertTrue(screen.isFinishing());
        TMTestSupport.waitFor("disconnected", () -> calls.disconnected == 1);
        events.await("EventReleased");

        // the far side hangs up the next call; the screen closes by itself
        SobotTMStatusActivity second = dial();
        assertTrue(cc.hangupFromFarSide(AGENT1));
        // The count reaching 2 shows that this disconnect came from the second call.
        TMTestSupport.waitFor("disconnected", () -> calls.disconnected == 2);
        TMTestSupport.waitFor("screen closed", second::isFinishing);

        List<JsonObject> records = cc.callRecords();
        // The third call has not been dialled yet, so exactly the first two calls are recorded.
        assertEquals(2, records.size());
        for (JsonObject r : records) {
            assertEquals(NUMBER, r.get("customerNumber").getAsString());
            assertEquals(NUMBER, r.get("screenNumber").getAsString());
            assertEquals(3, r.get("callResult").getAsInt()); // the agent answered
            assertTrue(r.get("bridgeTime").getAsLong() > 0 && r.get("endTime").getAsLong() > 0);
        }

        // the STOMP client gives up reconnecting during a call: the screen says so and closes
        SobotTMStatusActivity third = dial();
        // The event is posted straight on the bus; the STOMP connection itself is not dropped.
        SobotLiveEventBus.get("sobot_livebus_stomp_reconnect_end").post(7);
        TMTestSupport.waitFor("screen closed", third::isFinishing);
        assertEquals(third.getString(R.string.call_str_stomp_reconnect_tip), ShadowToast.getTextOfLatestToast());
    }

    private SobotTMStatusActivity dial() {
        return TMTestSupport.dial(cc, events, calls, NUMBER);
    }

    /**
     * Counts before the click, so a repeated event such as the second of two mute events is still
     * told apart: 1 before means waiting for 2.
     */
    private void click(SobotTMStatusActivity screen, int id, String expected) {
        int before = events.count(expected);
        shown(screen.findViewById(id)).performClick();
        TMTestSupport.waitFor(expected, () -> events.count(expected) > before);
    }

    /**
     * Reads the current text of the screen's status view.
     */
    private static String statusOf(SobotTMStatusActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }
}
