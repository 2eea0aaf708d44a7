/*
 * Checks that an incoming call opens the call screen in its ringing state, and that the answer and
 * reject buttons connect or end the call. setUp starts a CallCentre, listens for call events and
 * signs the agent in over webrtc. That sign-in returns a listener whose counters the test polls,
 * and tearDown closes the event listener before it stops the server.
 */
package com.sobot.telemarketing;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.shown;
import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.google.gson.JsonObject;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.callcentre.CallCentre;

/** An incoming call opens the call screen; answer connects it, reject ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotTMIncomingCallTest {
    /**
     * The number that ring calls from, and that the answered call's record must carry.
     */
    private static final String CALLER = "13900000002";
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
    public void answerConnectsAndRejectEnds() {
        SobotTMStatusActivity screen = ring();
        shown(screen.findViewById(R.id.call_accept_ll)).performClick();
        TMTestSupport.waitFor("connected", () -> calls.connected == 1);
        events.await("EventEstablished");
        shown(screen.findViewById(R.id.ll_hang_up)).performClick();
        TMTestSupport.waitFor("disconnected", () -> calls.disconnected == 1);

        screen = ring();
        TMTestSupport.idle(2000); // the screen ignores a tap within 2 s of the last one (the answer)
        shown(screen.findViewById(R.id.call_hang_up_ll)).performClick();
        TMTestSupport.waitFor("disconnected", () -> calls.disconnected == 2);
        // The rejected call never connects, so connected stays at 1 while disconnected reaches 2.
        assertEquals(1, calls.connected);

        // The records are read in call order: index 0 is the answered call with a bridge time, and
        // index 1 is the rejected one with 0.
        JsonObject answered = cc.callRecords().get(0);
        JsonObject rejected = cc.callRecords().get(1);
        assertEquals(CALLER, answered.get("customerNumber").getAsString());
        assertTrue(answered.get("bridgeTime").getAsLong() > 0);
        assertEquals(0, rejected.get("bridgeTime").getAsLong());
    }

    /** The stand-in rings the agent (no answer-after): the SDK opens the call screen, ringing. */
    private SobotTMStatusActivity ring() {
        // The count is taken before ringing so that the wait sees this call's increase and not an
        // earlier one.
        int incoming = calls.incoming;
        cc.ringAgent(AGENT1, CALLER);
        TMTestSupport.waitFor("incoming call", () -> calls.incoming > incoming);
        // The call must not answer itself, so the screen has to show its ringing controls.
        assertFalse(calls.lastIncomingAnswersItself);
        SobotTMStatusActivity screen = TMTestSupport.startNextActivity(SobotTMStatusActivity.class);
        TMTestSupport.waitFor("ringing", () -> screen.findViewById(R.id.ll_hung_accept).getVisibility() == View.VISIBLE);
        return screen;
    }
}
