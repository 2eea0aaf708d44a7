package com.sobot.callbase.api;

/**
 * 字符串结果回调
 * Failure callback of a request answered with text.
 */
public interface SobotStringResultCallBack {
    void onFailure(Exception e, String msg);
}
