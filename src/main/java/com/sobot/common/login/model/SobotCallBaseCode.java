package com.sobot.common.login.model;

/**
 * 登录接口的返回：retCode、retMsg、item（token）
 */
public class SobotCallBaseCode extends com.sobot.callbase.api.SobotCallBaseCode<Object> {
}
