/*
 * Grants any code that one of the three customer-service checks accepts: 0, 220201, 220202, 1, 12,
 * 1227, 1230, 1231 or 15.
 */
package com.sobot.common.login.permission;

/**
 * 全功能客服：在线、工单、呼叫客服的功能
 */
public class PermissionAllFunctionCustomerService implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return new PermissionOnLineCustomerService().checkPermission(controller)
                || new PermissionWorkOrderCustomerService().checkPermission(controller)
                || new PermissionCallCustomerService().checkPermission(controller);
    }
}
