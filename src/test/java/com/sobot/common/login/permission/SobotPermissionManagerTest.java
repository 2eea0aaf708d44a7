/*
 * Logs two agents in, one after the other, against the CallCentre server and checks that
 * SobotPermissionManager answers from whichever login is current. For agent1, the global
 * permissions and menu codes grant the phone-bar and call-record permissions. For agent2, the same
 * codes are refused, and checkPermission answers by a numeric id. Both logins go through the
 * shared login store, so after the second one the assertions see only agent2.
 */
package com.sobot.common.login.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.SobotLoginToolsTest;
import com.sobot.common.login.callback.SobotResultCode;
import com.sobot.common.utils.SobotCommonApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.callcentre.CallCentre;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotPermissionManagerTest {

    @Test
    public void answersFromTheFunctionsOfTheLogin() throws Exception {
        try (CallCentre cc = CallCentre.start(0)) {
            SobotCommonApi.init(RuntimeEnvironment.getApplication(), cc.openApiHost());
            // Clears any stored login so that the first login below asks the server.
            SobotLoginTools.getInstance().clearLoginInfo();

            // new permissions (newBossSwitch 1): global permissions and menu codes
            assertEquals(SobotResultCode.CODE_SUCCEEDED, SobotLoginToolsTest.login(cc, "agent1@standin.test", "standin-pass-1")[0]);
            assertTrue(SobotPermissionManager.isHasPermission(SobotPermissionManager.SCC_DHT));
            assertTrue(SobotPermissionManager.isHasPermission(SobotPermissionManager.SCC_THJL));
            // The SCC_DHT_XGFJZH code is checked through isHasNewPermission.
            assertTrue(SobotPermissionManager.isHasNewPermission(SobotPermissionManager.SCC_DHT_XGFJZH));
            // An agent1 code that must come back refused, so the check cannot simply grant
            // everything.
            assertFalse(SobotPermissionManager.isHasPermission(SobotPermissionManager.SCC_DXRW_RWZJBJ));

            // old permissions (newBossSwitch 0): the menu id decides by its checked flag
            assertEquals(SobotResultCode.CODE_SUCCEEDED, SobotLoginToolsTest.login(cc, "agent2@standin.test", "standin-pass-2")[0]);
            // The code granted to agent1 above is refused once agent2's login replaces it.
            assertFalse(SobotPermissionManager.isHasPermission(SobotPermissionManager.SCC_DHT));
            assertFalse(SobotPermissionManager.isHasNewPermission(SobotPermissionManager.SCC_THJL));
            // agent2's role is call customer service: its role object answers
            assertTrue(SobotPermissionManager.checkPermission(15));
        }
    }
}
