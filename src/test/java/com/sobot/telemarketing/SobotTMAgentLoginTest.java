/*
 * Tests agent sign-in through SobotTMOpenApi.agentLogin against a CallCentre server started fresh
 * for each test. A successful WebRTC sign-in must register extension 1001 both with the server and
 * with the local Janus service, and leave the agent in state 1 with phoneType webrtc. The failure
 * test covers an unknown extension and an agent whose STOMP push channel never opens, each checked
 * by result code and a message fragment.
 */
package com.sobot.telemarketing;

import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static com.sobot.telemarketing.TMTestSupport.AGENT2;
import static com.sobot.telemarketing.TMTestSupport.PASS1;
import static com.sobot.telemarketing.TMTestSupport.PASS2;
import static com.sobot.telemarketing.TMTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.telemarketing.listener.SobotTMRegistrationListener;
import com.sobot.telemarketing.service.SobotTMJanusService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.callcentre.CallCentre;

/** Agent sign-in over WebRTC (Janus registration, then RequestAgentLogin over STOMP). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotTMAgentLoginTest {
    private CallCentre cc;
    private TMTestSupport.Events events;

    @Before
    public void setUp() throws Exception {
        cc = TMTestSupport.start();
        events = TMTestSupport.Events.listen();
    }

    @After
    public void tearDown() throws Exception {
        events.close();
        TMTestSupport.stop(cc);
    }

    @Test
    public void signsInOverWebrtc() {
        assertTrue(TMTestSupport.login(AGENT1, PASS1).ok());
        TMTestSupport.Result r = new TMTestSupport.Result();
        SobotTMOpenApi.agentLogin(app(), "1", "webrtc", "1001", "", r);
        // The result's text is used as the assertion message, so a failure shows the answer.
        assertTrue(r.await().toString(), r.ok());

        events.await("EventAgentLogin");
        assertTrue(cc.isRegistered("1001"));
        assertTrue(SobotTMJanusService.isRegistedSuccess());
        assertTrue(SobotTMRegistrationListener.getInstance().isRegistrationOk());
        assertEquals(1, cc.agentState(AGENT1));
        // The latest STOMP request is the sign-in request, so its phoneType shows the channel
        // chosen.
        assertEquals("webrtc", cc.lastStompRequest().get("phoneType").getAsString());
    }

    @Test
    public void signInFailsForAnUnknownExtensionOrWithoutThePushChannel() throws Exception {
        assertTrue(TMTestSupport.login(AGENT1, PASS1).ok());
        TMTestSupport.Result r = new TMTestSupport.Result();
        // Extension 9999 is not on the server, so this sign-in must fail.
        SobotTMOpenApi.agentLogin(app(), "1", "webrtc", "9999", "", r);
        assertEquals(SobotResultCode.CODE_FAILED, r.await().code);
        // Only a fragment of the message is matched, not the whole text.
        assertTrue(r.msg, r.msg.contains("未查询到该分机号"));

        // agent2 lacks the phone-bar permission (scc-dht): the push channel never opens
        TMTestSupport.stop(cc);
        cc = TMTestSupport.start();
        assertTrue(TMTestSupport.login(AGENT2, PASS2).ok());
        r = new TMTestSupport.Result();
        SobotTMOpenApi.agentLogin(app(), "1", "pstn", "1003", "13800000002", r);
        assertEquals(SobotResultCode.CODE_FAILED, r.await().code);
        assertTrue(r.msg, r.msg.contains("Stomp 没有连接上"));
        // State 0 shows that no sign-in reached the server.
        assertEquals(0, cc.agentState(AGENT2));
    }
}
