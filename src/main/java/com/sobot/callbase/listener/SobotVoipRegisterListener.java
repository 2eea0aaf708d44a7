package com.sobot.callbase.listener;

/**
 * SIP 注册状态
 * SIP registration state.
 */
public interface SobotVoipRegisterListener {
    void registrationOK();

    void registrationFailed();

    void registrationCleared();
}
