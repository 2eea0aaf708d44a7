/*
 * Grants exactly three codes: 0, 220201 and 220202. Any other code, such as 220204, is refused.
 */
package com.sobot.common.login.permission;

/**
 * 在线客服：在线会话、黑名单、转接
 */
public class PermissionOnLineCustomerService implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return controller == 0 || controller == 220201 || controller == 220202;
    }
}
