/*
 * A stateless static front for the phone layer. Most methods forward their arguments to the
 * matching static method of SobotTMJanusSipPhoneUtils, and login swaps in the application context.
 * The callback-registration method takes its callbacks but its body is empty.
 */
package com.sobot.telemarketing.sip;

import android.content.Context;

import com.sobot.telemarketing.janus.SobotTMJanusSipPhoneUtils;
import com.sobot.telemarketing.sip.callback.SobotTMPhoneCallback;
import com.sobot.telemarketing.sip.callback.SobotTMRegistrationCallback;

public class SobotTMSipUtils {

    public static void startService(Context context) {
        SobotTMJanusSipPhoneUtils.startService(context);
    }

    public static void stopService(Context context) {
        SobotTMJanusSipPhoneUtils.stopService(context);
    }

    public static void addPhoneCallStatesback(SobotTMRegistrationCallback phoneRegistrationState
            , SobotTMPhoneCallback sobotPhoneCallback) {
    }
    /**
     * Forwards the three strings unchanged and in the same order; no check is made for null or
     * empty values.
     */
    public static void setAccount(String data, String data1, String data2) {
        SobotTMJanusSipPhoneUtils.setAccount(data, data1, data2);
    }

    /**
     * Only the application context is passed on, so an Activity given here is not held by the phone
     * layer.
     */
    public static void login(Context context) {
        SobotTMJanusSipPhoneUtils.login(context.getApplicationContext());
    }

    public static void logoutUser() {
        SobotTMJanusSipPhoneUtils.logoutUser();
    }

    /**
     * Unlike login, the context is passed through as given, so whatever the phone layer does with
     * it applies to that exact context.
     */
    public static void accept(Context context, String number) {
        SobotTMJanusSipPhoneUtils.accept(context, number);
    }

    public static void hangUp() {
        SobotTMJanusSipPhoneUtils.hangUp();
    }

    public static void toggleMicro(boolean isMute) {
        SobotTMJanusSipPhoneUtils.toggleMicro(isMute);
    }

    public static void isOpenLog(boolean isOpenLog) {
        SobotTMJanusSipPhoneUtils.isOpenLog(isOpenLog);
    }
    /**
     * The answer comes straight from the phone layer; nothing is cached here.
     */
    public static boolean isServiceRun() {
        return SobotTMJanusSipPhoneUtils.isServiceRun();
    }
}
