/*
 * Checks the login flow against the CallCentre server. doLogin stores the agent's service info and
 * function list, keeps the password out of storage, and reuses the stored token when it logs in
 * again. Before each test the server starts and any stored login is cleared, so the first login
 * always asks the server; after each test the server is closed. The static login helper turns the
 * asynchronous callback into a result array and is shared with other tests.
 */
package com.sobot.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.login.db.FunctionManager;
import com.sobot.common.login.db.ServiceInfoManager;
import com.sobot.common.login.model.ServiceFunctionVoModel;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotCommonApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import standin.callcentre.CallCentre;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotLoginToolsTest {
    private static final String ACCOUNT = "agent1@standin.test";
    private static final String PASSWORD = "standin-pass-1";

    /**
     * Started fresh in setUp and closed in tearDown, so each test sees the server's initial data.
     */
    private CallCentre cc;

    @Before
    public void setUp() throws Exception {
        cc = CallCentre.start(0);
        SobotCommonApi.init(RuntimeEnvironment.getApplication(), cc.openApiHost());
        // Clearing here stops a login stored by an earlier test from being reused as a cached
        // token.
        SobotLoginTools.getInstance().clearLoginInfo();
    }

    @After
    public void tearDown() throws Exception {
        cc.close();
    }

    @Test
    public void logsInStoresInfoAndFunctionsAndReusesTheTokenWithinTwelveHours() {
        Object[] first = login(cc, ACCOUNT, PASSWORD);
        // The message in slot 1 becomes the assertion text, so a failed login shows why.
        assertEquals(first[1].toString(), SobotResultCode.CODE_SUCCEEDED, first[0]);

        SobotServiceInfoModel stored = ServiceInfoManager.getInstance().getInfo();
        assertNotNull(stored);
        assertEquals("a0001", stored.getServiceId());
        assertEquals(ACCOUNT, stored.getLoginAccount());
        // the password is sent, but kept neither in the database nor in the preferences
        assertNull(stored.getLoginPwd());
        // The whole preferences map is turned into text and searched, so the password fails the
        // test under any key in that file.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("sobot_common_sp", 0).getAll().toString().contains(PASSWORD));
        assertTrue(stored.getToken().length() > 0);
        // The global permissions are checked on the stored model as well as in the function list
        // below.
        assertTrue(stored.getGlobalPermissions().contains("scc-dht"));
        List<String> codes = new ArrayList<>();
        for (ServiceFunctionVoModel f : FunctionManager.getInstance().getFunctionVos()) {
            codes.add(f.getCode());
        }
        // the menu tree (with its child) and the global permissions
        assertTrue(codes.toString(), codes.containsAll(Arrays.asList("scc", "scc-thjl", "scc-dht", "scc-dxrw")));

        // Within the 12 hours, the token from the first login comes back unchanged.
        Object[] second = login(cc, ACCOUNT, PASSWORD);
        assertEquals(SobotResultCode.CODE_SUCCEEDED, second[0]);
        assertEquals(stored.getToken(), ((SobotServiceInfoModel) second[2]).getToken());

        // a stored login older than 12 hours logs in again and gets a new token
        stored.setLogin_time(System.currentTimeMillis() - 13 * 3600 * 1000L);
        // The model is written back with a login time of 13 × 3600 × 1000 = 46,800,000 ms ago,
        // which makes the stored login stale.
        SobotLoginTools.getInstance().setServiceInfo(stored);
        Object[] third = login(cc, ACCOUNT, PASSWORD);
        assertEquals(SobotResultCode.CODE_SUCCEEDED, third[0]);
        // Compares the token read before the third login with the one stored now.
        assertNotEquals(stored.getToken(), ServiceInfoManager.getInstance().getInfo().getToken());
    }

    /** doLogin against the stand-in; returns {code, msg, data} once the callback has run. */
    public static Object[] login(CallCentre cc, String account, String password) {
        // Slots: 0 code, 1 message, 2 data. Slot 0 stays null until the callback runs, which is
        // what the loop below waits on.
        final Object[] result = new Object[3];
        SobotLoginTools.getInstance().doLogin(cc, RuntimeEnvironment.getApplication(), false, cc.openApiHost(), cc.callApiHost(),
                account, password, null, new HashMap<String, String>(), (code, msg, data) -> {
                    result[0] = code;
                    result[1] = msg;
                    result[2] = data;
                });
        // Spins for up to 10 s, idling the main looper each round. Unlike waitFor elsewhere, it
        // does not fail on timeout: a login that never answers returns nulls, and the caller's
        // assertion on slot 0 fails instead.
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return result;
    }
}
