/*
 * Runs the Janus client end to end against a CallCentre server. Connecting opens the socket, the
 * callback's onCreateSession attaches the SIP plugin, and register then sends the extension's
 * credentials. Each onMessage payload is collected in a list. The test pumps the main looper until
 * the first payload arrives, then checks that it is the SIP registered event and that the server
 * also records extension 1001 as registered.
 */
package com.sobot.callbase.janus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.callcentre.CallCentre;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotJanusClientTest {

    @Test
    public void registersTheExtensionAndHearsTheRegisteredEvent() throws Exception {
        // Try-with-resources closes the server when the test ends, whether the assertions pass or
        // fail.
        try (CallCentre cc = CallCentre.start(0)) {
            List<JSONObject> events = new ArrayList<>();
            SobotJanusClient client = SobotJanusClient.getInstance();
            client.setJanusCallback(new SobotJanusClient.JanusCallback() {
                @Override
                public void onCreateSession(BigInteger sessionId, boolean isAutoRegister) {
                    // The plugin is attached from inside onCreateSession, so the handle is
                    // requested only once the session exists; isAutoRegister is passed straight
                    // through.
                    client.attachPlugin("janus.plugin.sip", isAutoRegister);
                }

                @Override
                public void onAttached(BigInteger sessionId, boolean isAutoRegister) {
                }

                @Override
                public void onSubscribeAttached(BigInteger sessionId, BigInteger handleId) {
                }

                @Override
                public void onDetached(BigInteger handleId) {
                }

                @Override
                public void onHangup() {
                }

                @Override
                public void onDestroySession(BigInteger sessionId) {
                }

                @Override
                public void onMessage(BigInteger sessionId, BigInteger handleId, JSONObject msg, JSONObject jsep) {
                    // Every plugin message is appended here, but the test reads only the first, so
                    // the registered event has to be the first message after register.
                    events.add(msg);
                }

                @Override
                public void onIceCandidate(BigInteger handleId, JSONObject candidate) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                @Override
                public void onClaimSuccess() {
                }
            });
            client.connect(RuntimeEnvironment.getApplication(), cc.janusSocketUri());
            // Register is sent only after the client reports connected.
            waitFor(client::isConnected);

            // The arguments are the server's SIP proxy, the extension's SIP URI and its password.
            client.register(cc.sipProxy(), "sip:1001@127.0.0.1", "ext-1001-pw");
            waitFor(() -> !events.isEmpty());

            JSONObject msg = events.get(0);
            assertEquals("event", msg.getString("sip"));
            assertEquals("registered", msg.getJSONObject("result").getString("event"));
            // Checking the server as well shows that the registration reached it, not only the
            // client callback.
            assertTrue(cc.isRegistered("1001"));
            client.disConnect();
        }
    }

    /**
     * Polls every 20 ms for at most 10 s (deadline = now + 10000). Each round first fails with
     * "timed out" once the deadline has passed, then idles the Robolectric main looper so posted
     * callbacks can run. A condition that is already true returns without idling.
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
