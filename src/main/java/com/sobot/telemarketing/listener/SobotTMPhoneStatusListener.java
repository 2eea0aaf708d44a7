/*
 * Singleton callback that receives call events from the SIP layer (incoming, connected, ended) and
 * forwards each one to SobotCallOption.voipCallListener when it is set. An outbound call placed by
 * the agent comes back as an incoming call and is accepted at once through SobotTMSipUtils.accept.
 * An inbound call opens SobotTMStatusActivity when the stored mode is 0 and an agent is logged in.
 * setContext must be called first, because the stored context is used for preferences and for
 * starting activities.
 */
package com.sobot.telemarketing.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sobot.callbase.listener.SobotCallOption;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.telemarketing.activity.SobotTMStatusActivity;
import com.sobot.telemarketing.sip.SobotTMSipUtils;
import com.sobot.telemarketing.sip.callback.SobotTMPhoneCallback;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;

/**
 * description: 通话状态回调：来电、接通、结束
 */
public class SobotTMPhoneStatusListener extends SobotTMPhoneCallback {
    /**
     * Application context from setContext; it is null until then, and inbound calls read
     * preferences with it.
     */
    private Context context;
    private CallBack callBack;

    private SobotTMPhoneStatusListener() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first getInstance, once and thread-safely.
     */
    private static class Holder {
        private static final SobotTMPhoneStatusListener INSTANCE = new SobotTMPhoneStatusListener();
    }

    public static SobotTMPhoneStatusListener getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 来电通知
     */
    @Override
    public void incomingCall(String jsep, boolean isCallOut, String userPhone) {

        // True means the agent dialed out; the call is auto-accepted only while service info (a
        // logged-in agent) is present.
        if (isCallOut) {
            // 主动拨打电话，自动接听电话
            if (SobotLoginTools.getInstance().getServiceInfo() != null) {
                SobotLogUtils.i("主叫端打电话 来电通知 主动接听---------用户电话：" + userPhone);
                // 打开状态页或者当前页面 支持呼出、呼入状态
                Activity topActivity = SobotGlobalContext.getInstance().currentActivity();
                // Prefers the top activity and falls back to the application context when no
                // activity is current.
                if (topActivity != null) {
                    SobotTMSipUtils.accept(topActivity, jsep);
                } else {
                    SobotTMSipUtils.accept(context, jsep);
                }

            }
        }else {

            // Key "sp_key_sdk_model_type" defaults to 0 when unset; any other value skips the
            // status screen entirely.
            int authModel = SobotTMSharedPreferencesUtils.getInstance(context).get("sp_key_sdk_model_type", 0);
            if (authModel == 0) {
                Activity topActivity = SobotGlobalContext.getInstance().currentActivity();
                if (SobotLoginTools.getInstance().getServiceInfo() != null) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the launch uses the application
                    // context, not an activity.
                    if (topActivity == null) {
                        Intent intent = SobotTMStatusActivity.initCallMeIntent(context, "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (jsep != null) {
                            // The extra key is spelled "incomimgJsep"; the receiving activity must
                            // read that exact key.
                            intent.putExtra("incomimgJsep", jsep.toString());
                        }
                        context.startActivity(intent);
                    } else if (!(topActivity instanceof SobotTMStatusActivity)) {
                        Intent intent = SobotTMStatusActivity.initCallMeIntent(context, "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (jsep != null) {
                            intent.putExtra("incomimgJsep", jsep.toString());
                        }
                        context.startActivity(intent);
                    }
                    SobotLogUtils.i("tm 收到用户端打电话 来电通知 ---------用户电话： " + userPhone);
                }
            }
        }

        // Runs for both directions and whether or not an agent is logged in.
        if (SobotCallOption.voipCallListener != null) {
            SobotCallOption.voipCallListener.onCallIncoming(jsep, isCallOut, userPhone);
        }
    }

    /**
     * sip通话结束通知
     */
    @Override
    public void callEnd() {
        if (SobotCallOption.voipCallListener != null) {
            SobotCallOption.voipCallListener.onCallDisconnected();
        }
        SobotLogUtils.i("通话结束");

        // Blocks the calling thread for 500 ms after notifying the listener; an interruption is
        // only printed.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 接通通知
     */
    @Override
    public void callConnected() {
        if (SobotCallOption.voipCallListener != null) {
            SobotCallOption.voipCallListener.onCallConnected();
        }
        SobotLogUtils.i("接通中。。。");
        // The local callBack is told only about connection, with the fixed text "接通中".
        if (this.callBack != null) {
            this.callBack.callStatus("接通中");
        }
    }

    public void setContext(Context context) {
        // Keeps the application context so the singleton holds no activity; a null argument throws
        // NullPointerException.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void callStatus(String callStatus);
    }
}
