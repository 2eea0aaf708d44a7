/*
 * Grants the online customer-service codes 0, 220201 and 220202, plus 2, 3, 5, 8 and 220204;
 * 220203, for example, returns false.
 */
package com.sobot.common.login.permission;

/**
 * 在线管理员：在线客服的功能，加实时监控、在线与机器人数据、自定义配置
 */
public class PermissionOnLineAdministrators implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return new PermissionOnLineCustomerService().checkPermission(controller)
                || controller == 2 || controller == 3 || controller == 5 || controller == 8 || controller == 220204;
    }
}
