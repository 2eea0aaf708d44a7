/*
 * Registration-event hooks with empty bodies, meant to be overridden selectively.
 */
package com.sobot.telemarketing.sip.callback;

public class SobotTMRegistrationCallback {
    public void registrationOK() {

    }

    public void registrationFailed() {

    }

    public void registrationCleared() {

    }
}
