/*
 * Grants 15 through the call customer-service check, plus 2, 4 and 6; any other code returns
 * false.
 */
package com.sobot.common.login.permission;

/**
 * 呼叫管理员：呼叫客服的功能，加实时监控、电话监控与数据
 */
public class PermissionCallAdministrators implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return new PermissionCallCustomerService().checkPermission(controller)
                || controller == 2 || controller == 4 || controller == 6;
    }
}
