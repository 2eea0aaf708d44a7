/*
 * Grants exactly five codes: 1, 12, 1227, 1230 and 1231; 1226 and 1228, for example, are refused.
 */
package com.sobot.common.login.permission;

/**
 * 工单客服：工单、工单编辑、在档工单查询、历史操作、状态
 */
public class PermissionWorkOrderCustomerService implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return controller == 1 || controller == 12 || controller == 1227 || controller == 1230 || controller == 1231;
    }
}
