package com.sobot.common.login.permission;

/**
 * 老版本权限（newBossSwitch 为 0）：按客服角色判断某个功能是否可用
 */
public interface SobotPermissionApi {

    /**
     * @param controller 功能类型，与 SobotPermissionManager.getCodeByType 的旧类型相同（0 在线会话、1 工单、15 客服电话 ...）
     * @return 当前角色是否拥有该功能
     */
    boolean checkPermission(int controller);
}
