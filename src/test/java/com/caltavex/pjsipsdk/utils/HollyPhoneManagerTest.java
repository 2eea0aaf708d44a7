/*
 * Runs the phone manager end to end against the local test server from PhoneTestSupport. The cases
 * cover a logged-in call with its dialed URI, SIP header, foreground service and hangup; rejected
 * parameters and refused logins; service-number calls with their cached server address; the hangup
 * result; log upload; and the required permission list. Each test gets a fresh support object.
 * tearDown hangs up any call left open and closes the server.
 */
package com.caltavex.pjsipsdk.utils;

import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.await;
import static com.caltavex.pjsipsdk.utils.PhoneTestSupport.params;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.caltavex.pjsipsdk.R;
import com.caltavex.pjsipsdk.broadcast.PJSipErrorBroadcast;
import com.caltavex.pjsipsdk.page.PjsipCallMainActivity;
import com.caltavex.pjsipsdk.page.PjsipMainActivity;
import com.caltavex.pjsipsdk.service.PJSipServeice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import util.FileUtils;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HollyPhoneManagerTest {
    private PhoneTestSupport t;

    @Before
    public void setUp() throws Exception {
        t = new PhoneTestSupport();
    }

    @After
    public void tearDown() {
        HollyPhoneManager.hangup();
        t.server.close();
    }

    @Test
    public void callLogsInDialsAndHangupEndsTheCall() throws Exception {
        PjsipCallMainActivity screen = t.liveCallScreen(params("loginName", "1001@acc", "password", "secret",
                "phoneNum", "13800000000", "extraParams", "{\"orderId\":\"77\"}"));

        Call sent = Call.lastCall();
        // The test expects the phone number dialed with a leading 9 at the local server's host.
        assertEquals("sip:913800000000@127.0.0.1", sent.getDialedUri());
        String header = sent.getSentHeader("ServiceParameters");
        // The extraParams JSON is expected to arrive flattened into the header as key=value next
        // to the platform entry.
        assertTrue(header, header.contains("platform=android") && header.contains("orderId=77"));
        // Robolectric only records a startService intent, so the service is built from that intent
        // and created here by hand before its foreground notification can be checked.
        Intent started = await("service start", () -> shadowOf(t.app).getNextStartedService());
        ServiceController<PJSipServeice> service = Robolectric.buildService(PJSipServeice.class, started).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // Hanging up must both finish the call screen and stop the service. The service is then
        // destroyed by hand, since Robolectric doesn't do it.
        PhoneTestSupport.shown(screen.findViewById(R.id.img_hangup_PjsipCallMainActivity)).performClick();
        assertTrue(screen.isFinishing());
        Intent stopped = shadowOf(t.app).getNextStoppedService();
        assertEquals(PJSipServeice.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void badParametersThrowAndRefusedLoginsReportLoginErrors() throws Exception {
        // An empty password and a login name with nothing after the @ should each be rejected by a
        // thrown exception before any request is made.
        String[][] bad = {{"password", ""}, {"loginName", "1001@"}};
        for (String[] b : bad) {
            Map<String, String> p = params("loginName", "1001@acc", "password", "secret", "phoneNum", "1");
            p.put(b[0], b[1]);
            try {
                t.manager().call(p);
                fail("no exception for " + b[0]);
            } catch (Exception e) {
                assertEquals(b[0].equals("password") ? "password 参数为空" : "账户名格式有问题", e.getMessage());
            }
        }
        // Each row holds a login name, a password and the expected message. An unknown account and
        // a wrong password fail at different lookup steps. Both must come back as a login error
        // broadcast with the login request code, and the launched main screen must finish.
        String[][] refused = {{"1001@nobody", "secret", "获取Voxline网络电话域名失败"}, {"1001@acc", "wrong", "获取Voxline sip信息失败"}};
        for (String[] r : refused) {
            t.manager().call(params("loginName", r[0], "password", r[1], "phoneNum", "1"));
            PjsipMainActivity main = t.startedActivity(PjsipMainActivity.class);
            Intent error = t.nextError();
            assertEquals(PJSipErrorBroadcast.ACTION_LOGIN_ERROR, error.getAction());
            assertEquals(PJSipErrorBroadcast.PJSIP_LOGIN_REQUEST_ERRORCODE, error.getIntExtra(PJSipErrorBroadcast.EXTRA_CODE, 0));
            assertEquals(r[2], error.getStringExtra(PJSipErrorBroadcast.EXTRA_MSG));
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void serviceNumberCallLooksUpCachesAndDials() throws Exception {
        // A service-number call is expected to dial the number at the server's host and port, and
        // to cache that address in the serviceURL store under the service number.
        t.manager().callServiceNumber(params("account", "acc", "serviceNumber", "4001", "phoneNum", "13800000000"), 1);
        t.startedActivity(PjsipMainActivity.class);
        t.startedActivity(PjsipCallMainActivity.class);
        assertEquals("sip:4001@127.0.0.1:5060", Call.lastCall().getDialedUri());
        assertEquals("127.0.0.1:5060", FileUtils.getString(t.app, "serviceURL", "4001", ""));
        assertTrue(t.manager().hangup());

        // no usable server for 4009: the call fails
        t.manager().callServiceNumber(params("account", "acc", "serviceNumber", "4009", "phoneNum", "1"), 1, "4009");
        // The failure is reported as a call error, not a login error, and the main screen closes.
        PjsipMainActivity main = t.startedActivity(PjsipMainActivity.class);
        Intent error = t.nextError();
        assertEquals(PJSipErrorBroadcast.ACTION_CALL_ERROR, error.getAction());
        assertEquals(PJSipErrorBroadcast.PJSIP_CALL_ERRORCODE, error.getIntExtra(PJSipErrorBroadcast.EXTRA_CODE, 0));
        assertEquals("呼叫服务号失败", error.getStringExtra(PJSipErrorBroadcast.EXTRA_MSG));
        assertTrue(main.isFinishing());
    }

    @Test
    public void hangupTellsWhetherACallWasLive() throws Exception {
        t.manager().callServiceNumber(params("account", "acc", "serviceNumber", "4002", "phoneNum", "13800000000"), 1);
        t.startedActivity(PjsipMainActivity.class);
        t.startedActivity(PjsipCallMainActivity.class);
        // hangup returns true only while a call is live, so a second call right after returns
        // false.
        assertTrue(t.manager().hangup());
        assertFalse(t.manager().hangup());
    }

    @Test
    public void sendPJSipLogUploadsTheLogFile() {
        // The manager is created first so the application context is set. Without it, Logger would
        // write only to logcat and the uploaded file would lack the probe line.
        t.manager();
        Logger.getInstance().error("probe line");
        t.manager().sendPJSipLog();
        await("toast", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(t.server.uploadedFile("PJSipLog.txt").contains("probe line"));

        // With the server closed, the upload must fail and show the failure toast.
        t.server.close();
        t.manager().sendPJSipLog();
        await("toast", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void permissionsAreCheckedAgainstTheRequiredList() {
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT},
                t.manager().getRequiredPermissions());
        // The check fails until BLUETOOTH_CONNECT is granted and passes once it is, so in this
        // setup RECORD_AUDIO is not the permission that is missing.
        assertFalse(t.manager().checkPermissions(t.app));
        shadowOf(t.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertTrue(t.manager().checkPermissions(t.app));
    }
}
