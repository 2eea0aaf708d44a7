/*
 * Drives the STOMP client through a full round trip. The common API and the STOMP socket URI are
 * pointed at the CallCentre server, and doLogin fetches the agent's service info. The client then
 * connects and sends a RequestAgentLogin frame to the request destination. Received frames reach
 * the test through the LiveEventBus channel receive_stomp_msg, where an observer gathers them. The
 * test waits for EventAgentLogin and checks both the event's agentState and the state the server
 * holds; the agent id in the request is read from the stored login, so login has to come first.
 */
package com.sobot.callbase.stomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.model.CallStompMsgModel;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.utils.SobotCommonApi;
import com.sobot.widget.livedatabus.SobotLiveEventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.callcentre.CallCentre;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotStompClientTest {
    private static final String ACCOUNT = "agent1@standin.test";

    @Test
    public void connectsSubscribesSendsAndPostsTheAnswer() throws Exception {
        try (CallCentre cc = CallCentre.start(0)) {
            Application app = RuntimeEnvironment.getApplication();
            // Points the HTTP API and then the STOMP socket at the server started above, before
            // any login or connect.
            SobotCommonApi.init(app, cc.openApiHost());
            SobotCallBaseUrl.setStompSocketUri(cc.stompSocketUri());
            List<SobotResultCode> login = new ArrayList<>();
            // The callback records only the result code; waitFor then pumps the looper until it
            // has run.
            SobotLoginTools.getInstance().doLogin(this, app, false, cc.openApiHost(), "", ACCOUNT, "standin-pass-1",
                    null, new HashMap<String, Object>(), (code, msg, data) -> login.add(code));
            waitFor(() -> !login.isEmpty());
            assertEquals(SobotResultCode.CODE_SUCCEEDED, login.get(0));

            List<CallStompMsgModel> received = new ArrayList<>();
            // observeForever needs no lifecycle owner, so every frame posted on the channel from
            // here on is added to received.
            SobotLiveEventBus.get("receive_stomp_msg", CallStompMsgModel.class).observeForever(received::add);
            SobotStompClient client = SobotStompClient.getInstance(app);
            client.connectStomp(1);
            waitFor(client::isConnected);

            String agentId = SobotLoginTools.getInstance().getServiceInfo().getServiceId();
            long now = System.currentTimeMillis();
            // The JSON body is built by hand: referenceID and creationTime both take the current
            // millisecond time, so at now=1000 the body begins
            // {"messageID":"RequestAgentLogin","referenceID":1000. The agentState of 1 is the
            // value the event and the server are checked for below.
            client.send("/cc/app/request", "{\"messageID\":\"RequestAgentLogin\",\"referenceID\":" + now
                    + ",\"agentID\":\"" + agentId + "\",\"agentType\":\"1\",\"creationTime\":" + now
                    + ",\"agentState\":\"1\",\"phoneType\":\"pstn\",\"bindMobile\":\"13800000001\"}").subscribe();
            // Other frames may arrive first, so the wait searches the whole list by message id.
            waitFor(() -> find(received, "EventAgentLogin") != null);

            CallStompMsgModel event = find(received, "EventAgentLogin");
            // The event's content is a JSON string whose agentState must echo the requested 1.
            assertEquals(1, new JSONObject(event.getStompMessageContent()).getInt("agentState"));
            assertEquals(1, cc.agentState(ACCOUNT));
            client.disconnect();
        }
    }

    /**
     * Linear scan returning the first model whose message id equals the given one, or null when
     * none does. The argument sits on the left of equals, so a model with a null id is skipped
     * rather than failing.
     */
    private static CallStompMsgModel find(List<CallStompMsgModel> received, String messageID) {
        for (CallStompMsgModel model : received) {
            if (messageID.equals(model.getStompMessageID())) {
                return model;
            }
        }
        return null;
    }

    /**
     * Same 10 s poll as in the other tests: each round fails once the deadline has passed, then
     * idles the main looper and sleeps 20 ms.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
