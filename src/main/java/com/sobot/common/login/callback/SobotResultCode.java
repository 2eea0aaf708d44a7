/*
 * The two outcomes a SobotResultBlock receives as resultCode.
 */
package com.sobot.common.login.callback;

/**
 * 回调结果
 */
public enum SobotResultCode {
    CODE_SUCCEEDED,
    CODE_FAILED
}
