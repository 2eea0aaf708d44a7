/*
 * Checks that SobotTMOpenApi state requests change the agent state held by the CallCentre server,
 * and that the query calls return the server's data. setUp starts the server, listens for STOMP
 * events and logs agent1 in. Each API call goes through call, which passes the application context
 * and a Result and asserts that the answer succeeded. State changes are confirmed by polling the
 * server's agent state until it takes the expected value.
 */
package com.sobot.telemarketing;

import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static com.sobot.telemarketing.TMTestSupport.PASS1;
import static com.sobot.telemarketing.TMTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sobot.callbase.model.QueueAgentCheckin;
import com.sobot.callbase.model.SobotBusyStatusEntity;
import com.sobot.callbase.model.SobotExtEntity;
import com.sobot.callbase.model.SobotExtensionEntity;
import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.common.login.callback.SobotResultBlock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import standin.callcentre.CallCentre;

/** Agent state requests change the state the stand-in holds; the queries return its data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotTMAgentStateTest {
    private CallCentre cc;
    private TMTestSupport.Events events;

    @Before
    public void setUp() throws Exception {
        cc = TMTestSupport.start();
        events = TMTestSupport.Events.listen();
        assertTrue(TMTestSupport.login(AGENT1, PASS1).ok());
    }

    @After
    public void tearDown() throws Exception {
        events.close();
        TMTestSupport.stop(cc);
    }

    @Test
    public void stateRequestsChangeTheAgentsState() {
        // Signs in ready; the state argument 1 becomes server state 1.
        signInByPhone("1");
        assertEquals(1, cc.agentState(AGENT1));
        // the binding info tells this sign-in: by phone, with the mobile given
        String binding = call(SobotTMOpenApi::queryLoginBindingInfo).obj.toString().replace(" ", "");
        assertTrue(binding, binding.contains("\"phone\":\"13612345678\"")
                && binding.contains("{\"phoneType\":\"pstn\",\"defaultPhoneType\":true}"));

        call((c, b) -> SobotTMOpenApi.agentNotReady(c, "11", b));
        // In this test, 1 is ready, 2 not ready and 0 logged out, as each wait shows.
        TMTestSupport.waitFor("not ready", () -> cc.agentState(AGENT1) == 2);
        assertEquals("11", cc.lastStompRequest().get("reasonCode").getAsString());

        call(SobotTMOpenApi::agentReady);
        TMTestSupport.waitFor("ready", () -> cc.agentState(AGENT1) == 1);

        call(SobotTMOpenApi::agentLogout);
        TMTestSupport.waitFor("logged out", () -> cc.agentState(AGENT1) == 0);

        // signed in on a break: not ready, for that reason
        signInByPhone("11");
        assertEquals(2, cc.agentState(AGENT1));
        assertEquals("11", cc.agent(AGENT1).reasonCode());
        // resetLogout also brings the agent to state 0, here from not ready.
        call(SobotTMOpenApi::resetLogout);
        TMTestSupport.waitFor("reset", () -> cc.agentState(AGENT1) == 0);
    }

    @Test
    public void queriesReturnTheCallCentresData() {
        assertTrue(call(SobotTMOpenApi::queryPhoneType).obj.toString().contains("webrtc"));

        List<String> codes = new ArrayList<>();
        for (SobotLoginStatusEntity s : this.<SobotLoginStatusEntity>list(SobotTMOpenApi::queryStates)) {
            codes.add(s.getCode());
        }
        // The order is checked too: the codes must come back as 1, 2, 11, 14.
        assertEquals("[1, 2, 11, 14]", codes.toString());

        List<String> exts = new ArrayList<>();
        for (SobotExtensionEntity e : this.<SobotExtensionEntity>list(SobotTMOpenApi::queryUnusedExts)) {
            // Each extension is written as ext/bindStatus; extension 1001 with bind status 1 gives
            // 1001/1.
            exts.add(e.getExt() + "/" + e.getBindStatus());
        }
        assertTrue(exts.toString(), exts.contains("1001/1") && exts.contains("1002/0"));

        assertTrue(call(SobotTMOpenApi::queryLoginBindingInfo).obj.toString().contains("1001"));
        // The explicit type argument tells list which element type to cast to.
        assertEquals("Standin Queue", this.<QueueAgentCheckin>list(SobotTMOpenApi::queryAvailableQueues).get(0).getQueueName());
        List<SobotBusyStatusEntity> busy = list(SobotTMOpenApi::queryBusyStatus);
        assertEquals(2, busy.size());
        // Index 1 is the second of the two busy statuses, checked by code and name.
        assertEquals("11/小休", busy.get(1).getCode() + "/" + busy.get(1).getName());
        List<SobotExtEntity> available = list(SobotTMOpenApi::queryAvailableExts);
        assertEquals(2, available.size());
        assertEquals("1001/1", available.get(0).getExt() + "/" + available.get(0).getBindStatus());

        assertTrue(call(SobotTMOpenApi::queryOutBoudRoutesRules).obj.toString().contains("Standin Plan"));
        assertTrue(call(SobotTMOpenApi::queryOutBoudRoutesRules).obj.toString().replace(" ", "").contains("\"hasSet\":false"));
        // Switching the route rules flips hasSet from false to true, so the check runs both before
        // and after the switch.
        call((c, b) -> SobotTMOpenApi.switchOutBoudRoutesRules(c, "2", "s1", "外显方案", b));
        assertTrue(call(SobotTMOpenApi::queryOutBoudRoutesRules).obj.toString().replace(" ", "").contains("\"hasSet\":true"));
    }

    /** RequestAgentLogin the pstn way (no phone registration needed) in the given state; waits for EventAgentLogin. */
    private void signInByPhone(String state) {
        // Only events after this index count, so an EventAgentLogin from the first sign-in in the
        // same test cannot end the second wait.
        int before = events.ids.size();
        // Extension 1001 and mobile 13612345678 are fixed; the binding check above looks for that
        // mobile.
        call((c, b) -> SobotTMOpenApi.agentLogin(c, state, "pstn", "1001", "13612345678", b));
        TMTestSupport.waitFor("EventAgentLogin", () -> events.ids.subList(before, events.ids.size()).contains("EventAgentLogin"));
    }

    /** Runs one SobotTMOpenApi call; its successful answer. */
    private static TMTestSupport.Result call(BiConsumer<Context, SobotResultBlock> api) {
        // The Result doubles as the callback block; its answer is read after await returns.
        TMTestSupport.Result r = new TMTestSupport.Result();
        api.accept(app(), r);
        assertTrue(r.await().toString(), r.ok());
        return r;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(BiConsumer<Context, SobotResultBlock> api) {
        // Unchecked cast of the answer's obj. T comes from the call site, so a wrong T surfaces
        // only as a ClassCastException when an element is used.
        return (List<T>) call(api).obj;
    }
}
