/*
 * Grants every code, including negative or undefined ones, without checking it.
 */
package com.sobot.common.login.permission;

/**
 * 超级管理员：拥有全部功能
 */
public class PermissionSuper implements SobotPermissionApi {

    @Override
    public boolean checkPermission(int controller) {
        return true;
    }
}
