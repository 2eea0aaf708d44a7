package com.sobot.callbase.listener;

/**
 * 电话条的全局监听
 * The listeners the app sets for SIP registration and call state.
 */
public class SobotCallOption {
    public static SobotVoipRegisterListener voipRegisterListener;
    public static SobotVoipCallListener voipCallListener;
}
