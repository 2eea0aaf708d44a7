package com.sobot.common.login.callback;

/**
 * 登录等接口的结果回调
 */
public interface SobotResultBlock {

    /**
     * @param resultCode 成功或失败
     * @param msg        提示信息
     * @param data       结果数据
     */
    void resultBolok(SobotResultCode resultCode, String msg, Object data);
}
