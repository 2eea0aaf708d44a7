/*
 * Grants only code 15; every other code, including 0, is refused.
 */
package com.sobot.common.login.permission;

/**
 * 呼叫客服：客服电话
 */
public class PermissionCallCustomerService implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return controller == 15;
    }
}
