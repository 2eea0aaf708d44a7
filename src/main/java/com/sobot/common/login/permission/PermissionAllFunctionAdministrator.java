/*
 * Grants a code if any of the online, work-order or call administrator checks grants it, or if the
 * code is 1611.
 */
package com.sobot.common.login.permission;

/**
 * 全功能管理员：在线、工单、呼叫管理员的功能，加用户列表
 */
public class PermissionAllFunctionAdministrator implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        // The checks short-circuit in order. For example, 1224 fails the online check and then
        // passes the work-order range 1222–1225.
        return new PermissionOnLineAdministrators().checkPermission(controller)
                || new PermissionWorkOrderAdministrators().checkPermission(controller)
                || new PermissionCallAdministrators().checkPermission(controller)
                || controller == 1611;
    }
}
