package com.sobot.callbase.listener;

/**
 * 通话状态
 * Call state.
 */
public interface SobotVoipCallListener {
    /**
     * @param jsep        the offer of the incoming call (JSON text)
     * @param isCallPhone true when the call answers itself (outbound call coming back)
     * @param userPhone   the caller's display name
     */
    void onCallIncoming(String jsep, boolean isCallPhone, String userPhone);

    void onCallConnected();

    void onCallDisconnected();
}
