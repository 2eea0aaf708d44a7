/*
 * Adds 2, 7, 9, 10, 13 and the inclusive range 1222–1225 to the work-order customer-service codes.
 * So 1225 and 1227 pass, while 1226 fails.
 */
package com.sobot.common.login.permission;

/**
 * 工单管理员：工单客服的功能，加实时监控、工单数据、工单设置与删除、关闭、激活
 */
public class PermissionWorkOrderAdministrators implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return new PermissionWorkOrderCustomerService().checkPermission(controller)
                || controller == 2 || controller == 7 || controller == 9 || controller == 10 || controller == 13
                || (controller >= 1222 && controller <= 1225);
    }
}
