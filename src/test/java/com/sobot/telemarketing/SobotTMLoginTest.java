/*
 * Checks each login entry point against a fresh CallCentre per test. assertStored checks every
 * successful login, and each failing login is checked against its server message. SobotLoginTools
 * is state shared across the test, so login info is cleared between entries so that each one logs
 * in anew. out must both clear that info and close the STOMP connection that the open API's login
 * opened.
 */
package com.sobot.telemarketing;

import static com.sobot.telemarketing.TMTestSupport.AGENT1;
import static com.sobot.telemarketing.TMTestSupport.PASS1;
import static com.sobot.telemarketing.TMTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sobot.callbase.CallPermissionManager;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.model.SobotServiceInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.callcentre.CallCentre;

/** Logins through SobotTMApi / SobotTMOpenApi against the stand-in, and logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotTMLoginTest {
    private CallCentre cc;

    @Before
    public void setUp() throws Exception {
        cc = TMTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        TMTestSupport.stop(cc);
    }

    @Test
    public void eachLoginStoresTheAgentAndOutLogsOut() {
        // Logs in with the correct password through the shared test helper.
        TMTestSupport.Result r = TMTestSupport.login(AGENT1, PASS1);
        assertTrue(r.toString(), r.ok());
        assertStored();

        // the open API's login connects the push channel too
        SobotLoginTools.getInstance().clearLoginInfo();
        r = new TMTestSupport.Result();
        SobotTMOpenApi.loginWithAcount(app(), AGENT1, PASS1, r);
        assertTrue(r.await().toString(), r.ok());
        assertStored();
        TMTestSupport.waitFor("STOMP connected", () -> SobotStompClient.getInstance(app()).isConnected());

        // out: the server login ends, the stored one is cleared, the push channel closes
        TMTestSupport.Result out = new TMTestSupport.Result();
        // out is given the current token and awaited, so the checks run after it has finished.
        SobotTMApi.out(app(), SobotLoginTools.getInstance().getToken(), out);
        out.await();
        assertFalse(SobotLoginTools.getInstance().isLogin());
        TMTestSupport.waitFor("STOMP closed", () -> !SobotStompClient.getInstance(app()).isConnected());

        r = new TMTestSupport.Result();
        // out has already cleared the login, so no clearing is needed before this entry.
        SobotTMApi.loginWithCompanyToken(app(), AGENT1, "standin-company-token", false, r);
        assertTrue(r.await().toString(), r.ok());
        assertStored();

        SobotLoginTools.getInstance().clearLoginInfo();
        r = new TMTestSupport.Result();
        SobotTMApi.loginWithAppkey(app(), AGENT1, "standin-secret", "standin-appid", false, r);
        assertTrue(r.await().toString(), r.ok());
        assertStored();
    }

    @Test
    public void wrongCredentialsFailWithTheServersMessage() {
        // Each entry has its own failure message from the server, and a failure must leave nothing
        // stored.
        TMTestSupport.Result r = TMTestSupport.login(AGENT1, "wrong");
        assertEquals(SobotResultCode.CODE_FAILED, r.code);
        assertEquals("账号或密码错误", r.msg);
        assertFalse(SobotLoginTools.getInstance().isLogin());

        r = new TMTestSupport.Result();
        SobotTMApi.loginWithCompanyToken(app(), AGENT1, "no-such-token", false, r);
        assertEquals(SobotResultCode.CODE_FAILED, r.await().code);
        assertEquals("token或账号错误", r.msg);

        r = new TMTestSupport.Result();
        SobotTMApi.loginWithAppkey(app(), AGENT1, "wrong-secret", "standin-appid", false, r);
        assertEquals(SobotResultCode.CODE_FAILED, r.await().code);
        assertEquals("appid或签名错误", r.msg);
    }

    private void assertStored() {
        // Every successful login must leave agent a0001, company c0001, the account used, a
        // non-empty token and function list, and the scc-dht permission.
        SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
        assertEquals("a0001", info.getServiceId());
        assertEquals("c0001", info.getCompanyId());
        assertEquals(AGENT1, info.getLoginAccount());
        assertFalse(SobotLoginTools.getInstance().getToken().isEmpty());
        assertFalse(SobotLoginTools.getInstance().getServiceFunctionVoModel().isEmpty());
        assertTrue(CallPermissionManager.isHasPermission("scc-dht"));
    }
}
