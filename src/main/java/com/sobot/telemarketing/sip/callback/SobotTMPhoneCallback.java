/*
 * Base class whose call-event hooks do nothing; subclasses override only the events they need.
 */
package com.sobot.telemarketing.sip.callback;

public class SobotTMPhoneCallback {
    public void incomingCall(String from, boolean flag, String info) {
    }
    public void rejected() {

    }
    public void callEnd() {

    }

    public void callConnected() {

    }
}
