/*
 * Runs a call through to its end for an agent given 30 seconds of after-call work. setUp copies
 * the seed file, changes the first agent's wrapUpDuration, starts the server from the copy, and
 * signs the agent in over WebRTC with overlay windows allowed. The test saves a remark from the
 * details screen, and then the far side hangs up. It then extends and finishes after-call work
 * from the float window. On a second call, it finishes after-call work into busy through the open
 * API. Each step waits for the STOMP event or server state that proves it.
 */
package com.sobot.telemarketing;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.shown;
import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sobot.callbase.widget.floatwindow.SobotFloatWindow;
import com.sobot.telemarketing.activity.SobotTMDetailsActivity;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.callcentre.CallCentre;

/** The call's follow-up remark from the call screen, then after-call work delayed and finished. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotTMAfterCallTest {
    private CallCentre cc;
    private TMTestSupport.Events events;
    private TMTestSupport.CallListener calls;

    @Before
    public void setUp() throws Exception {
        // agent1 with 30 s of after-call work
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/callcentre/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the first entry of the seed's agents array is changed; the rest of the seed stays
        // as in the file.
        seed.getAsJsonArray("agents").get(0).getAsJsonObject().addProperty("wrapUpDuration", 30);
        // The edited seed goes to a temporary file, so the shared seed file is left as it is.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        cc = TMTestSupport.start(file);
        Files.delete(file);
        events = TMTestSupport.Events.listen();
        calls = TMTestSupport.signInOverWebrtc(cc, events);
        // Overlays are allowed so that the call's float window can be shown and clicked below.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws Exception {
        events.close();
        TMTestSupport.stop(cc);
    }

    @Test
    public void savesTheRemarkThenDelaysAndFinishesAfterCallWork() {
        SobotTMStatusActivity screen = TMTestSupport.dial(cc, events, calls, "13900000001");
        shown(screen.findViewById(R.id.ll_follow_up_records)).performClick();
        SobotTMDetailsActivity details = TMTestSupport.startNextActivity(SobotTMDetailsActivity.class);
        // The edit button is clicked only once it exists and is visible.
        TMTestSupport.waitFor("remark shown", () -> details.findViewById(R.id.tv_edit) != null
                && details.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
        shown(details.findViewById(R.id.tv_edit)).performClick();
        ((EditText) details.findViewById(R.id.ed_remark)).setText("wants a call back");
        shown(details.findViewById(R.id.btn_save)).performClick();
        // Polls until the server's first call record holds the remark, which shows that the save
        // reached the server.
        TMTestSupport.waitFor("remark saved", () -> "wants a call back".equals(cc.callRecords().get(0).get("remark").getAsString()));

        // the customer hangs up: the call's float window turns into the after-call work one
        assertTrue(cc.hangupFromFarSide(AGENT1));
        events.await("EventReleased");
        // The window keyed call_status is looked up again on each poll; a hidden call icon is the
        // sign of the after-call layout.
        TMTestSupport.waitFor("after-call work", () -> SobotFloatWindow.get("call_status") != null
                && SobotFloatWindow.get("call_status").getView().findViewById(R.id.iv_call).getVisibility() == View.GONE);
        // During after-call work, the server holds state 2 for the agent.
        assertEquals(2, cc.agentState(AGENT1));
        View window = SobotFloatWindow.get("call_status").getView();
        // The window is expanded before its extend button is clicked.
        shown(window.findViewById(R.id.iv_expand)).performClick();
        shown(window.findViewById(R.id.tv_extend)).performClick();
        events.await("EventDelayCallAfterWork");
        // The extend click must have sent RequestDelayCallAfterWork as the latest request.
        assertEquals("RequestDelayCallAfterWork", cc.lastStompRequest().get("messageID").getAsString());

        // Counting before the click lets the wait tell a new EventAgentReady from earlier ones: a
        // count of 1 means waiting until it reaches 2.
        int ready = events.count("EventAgentReady");
        shown(window.findViewById(R.id.tv_complete)).performClick();
        TMTestSupport.waitFor("ready", () -> events.count("EventAgentReady") > ready);
        assertEquals(1, cc.agentState(AGENT1));

        // the next call's after-call work is finished into busy
        TMTestSupport.dial(cc, events, calls, "13900000002");
        assertTrue(cc.hangupFromFarSide(AGENT1));
        // This time the wait is on the reason code the server holds, not on the float window.
        TMTestSupport.waitFor("after-call work", () -> "4".equals(cc.agent(AGENT1).reasonCode()));
        SobotTMOpenApi.finishCallAfterWorkAndBusy(TMTestSupport.app(), new TMTestSupport.Result());
        // The wait ends once the latest STOMP request has a userData field.
        TMTestSupport.waitFor("RequestAgentReady", () -> cc.lastStompRequest().has("userData"));
        assertEquals(2, cc.agentState(AGENT1));
        // Instead of ready, the agent ends in state 2 with reason code 2.
        assertEquals("2", cc.agent(AGENT1).reasonCode());
    }
}
