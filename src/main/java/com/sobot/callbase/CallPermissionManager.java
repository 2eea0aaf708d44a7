package com.sobot.callbase;

import com.sobot.common.login.permission.SobotPermissionManager;

/**
 * 呼叫权限
 * Call-centre permission checks, answered by the login's permission list.
 */
public class CallPermissionManager {

    public static boolean isHasPermission(String code) {
        return SobotPermissionManager.isHasPermission(code);
    }
}
