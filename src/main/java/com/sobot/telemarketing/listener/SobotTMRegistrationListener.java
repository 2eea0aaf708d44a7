/*
 * Singleton callback for SIP registration results: it tracks isRegistrationOk and forwards each
 * result to SobotCallOption.voipRegisterListener when set. On success, if an agent is logged in,
 * it connects STOMP when needed. When the stored login status is "0", it then sends a
 * RequestAgentLogin message to "/cc/app/request", carrying the service id, lineStatus as
 * agentState and the extension from SobotTMJanusSipPhoneUtils.getmUsername. The context from
 * setContext is used for preferences and the STOMP client, so it must be set before registrationOK
 * arrives. lineStatus is shared with setLineStatus and may be rewritten during login.
 */
package com.sobot.telemarketing.listener;

import android.content.Context;

import com.sobot.callbase.listener.SobotCallOption;
import com.sobot.callbase.model.CallSipModel;
import com.sobot.callbase.stomp.SobotStompClient;
import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.telemarketing.janus.SobotTMJanusSipPhoneUtils;
import com.sobot.telemarketing.sip.callback.SobotTMRegistrationCallback;
import com.sobot.telemarketing.utils.SobotTMSharedPreferencesUtils;
import com.sobot.utils.SobotLogUtils;
import com.sobot.utils.SobotStringUtils;

public class SobotTMRegistrationListener extends SobotTMRegistrationCallback {

    private Context context;
    private CallBack callBack;
    //坐席当前sip分机号的状态
    public final static String registrationOK = "registrationOK";
    public final static String registrationFailed = "registrationFailed";
    public final static String registrationCleared = "registrationCleared";

    /**
     * Public and also writable through setRegistrationOk; the callbacks set it to true on
     * registrationOK and false on failed or cleared.
     */
    public boolean isRegistrationOk;
    private CallSipModel sipModel;
    public volatile boolean isLogin;
    /**
     * 解绑分机和手机号
     */
    private boolean unbindExtOnLogout = false;
    /**
     * 当前坐席状态
     */
    private String lineStatus;


    /**
     * Only stored and returned here; it plays no part in the login request.
     */
    private String lineStatusName;


    public boolean isUnbindExtOnLogout() {
        return unbindExtOnLogout;
    }

    public void setUnbindExtOnLogout(boolean unbindExtOnLogout) {
        this.unbindExtOnLogout = unbindExtOnLogout;
    }

    private static class Holder {
        private static final SobotTMRegistrationListener INSTANCE = new SobotTMRegistrationListener();
    }


    private SobotTMRegistrationListener() {

    }

    public boolean isRegistrationOk() {
        return isRegistrationOk;
    }

    public void setRegistrationOk(boolean registrationOk) {
        isRegistrationOk = registrationOk;
    }

    public static SobotTMRegistrationListener getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void registrationOK() {
        // Set before the listener call and the login work, so anything reading the flag during
        // them already sees true.
        isRegistrationOk = true;

        if (SobotCallOption.voipRegisterListener != null) {
            SobotCallOption.voipRegisterListener.registrationOK();
        }


        SobotServiceInfoModel info = SobotLoginTools.getInstance().getServiceInfo();
        if (info != null) {
            // 根据当前状态决定是否需要 发送座席登录 0 ,坐席退出 1  广播过来的静默登录无法判断当前状态，所以还是要登录一次
            String mloginStatus = SobotTMSharedPreferencesUtils.getInstance(context).get("sobot_call_loginStatus", "0");
            SobotLogUtils.i("注册成功后开始,当前坐席状态登录===" + mloginStatus);
            // connectStomp(1) is only started when not already connected.
            if (!SobotStompClient.getInstance(context).isConnected()) {
                SobotStompClient.getInstance(context).connectStomp(1);
            }

            if ("0".equals(mloginStatus)) {
                if (SobotStompClient.getInstance(context) != null) {
                    try {
                        // Pauses the registration callback thread for 500 ms before building the
                        // request; an interruption is only printed.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SobotLogUtils.d("坐席登录 状态===" + lineStatus);
                    // Null, empty or "0" becomes "1" and is written back to the field; other
                    // values, e.g. "2", are sent unchanged as agentState.
                    if (SobotStringUtils.isEmpty(lineStatus)) {
                        lineStatus = "1";
                        SobotLogUtils.d("坐席登录 状态==11==" + lineStatus);
                    } else if ("0".equals(lineStatus)) {
                        //0 : 在线   1 : 空闲
                        lineStatus = "1";//置闲
                        SobotLogUtils.d("坐席登录 状态==22===" + lineStatus);
                    }
                    // The same millisecond value is used for referenceID and creationTime, both
                    // written as unquoted JSON numbers.
                    String creationTime = System.currentTimeMillis() + "";
                    // bindMobile is read from preference key "AgentLoginInput.bindMobile", and
                    // subscribe() triggers the send without handling its result.
                    SobotStompClient.getInstance(context).send("/cc/app/request", "{\n" +
                            "    \"messageID\": \"RequestAgentLogin\",\n" +
                            "    \"referenceID\": " + creationTime + ",\n" +
                            "    \"agentID\": \"" + info.getServiceId() + "\",\n" +
                            "    \"agentType\": \"1\",\n" +
                            "    \"agentState\": \"" + lineStatus + "\",\n" +
                            "    \"phoneType\": \"webrtc\",\n" +
                            "    \"bindExt\": \"" + SobotTMJanusSipPhoneUtils.getmUsername() + "\",\n" +
                            "    \"bindMobile\": \"" + SobotTMSharedPreferencesUtils.getInstance(context).get("AgentLoginInput.bindMobile") + "\",\n" +
                            "    \"unbindExtOnLogout\": " + isUnbindExtOnLogout() + ",\n" +
                            // 处理模式：如果为1，则坐席处理呼叫方式是直接连接到电话呼叫，否则，是直接连接到话机呼叫
                            "\"edgeOut\": \"1\"," +
                            "    \"userData\": {\n" +
                            "        \"__fromChannel\": \"SobotMobilePhone\"" +
                            "    },\n" +
                            "    \"creationTime\": " + creationTime + "\n" +
                            "}\n").subscribe();
                }
            }
        }
    }

    @Override
    public void registrationFailed() {
        // Failure and clearing only reset the flag and notify; they send no STOMP message.
        isRegistrationOk = false;
        if (SobotCallOption.voipRegisterListener != null) {
            SobotCallOption.voipRegisterListener.registrationFailed();
        }
    }

    @Override
    public void registrationCleared() {
        isRegistrationOk = false;
        if (SobotCallOption.voipRegisterListener != null) {
            SobotCallOption.voipRegisterListener.registrationCleared();
        }
    }


    public void setSipModel(CallSipModel sipModel) {
        this.sipModel = sipModel;
    }

    public void setContext(Context context) {
        // Stores the application context; a null argument throws NullPointerException.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public CallBack getCallBack() {
        return callBack;
    }

    public void setLineStatus(String status) {
        // This value becomes agentState on the next registrationOK, after the empty-or-"0" to "1"
        // rewrite.
        this.lineStatus = status;
    }

    public String getLineStatus() {
        return lineStatus;
    }

    public String getLineStatusName() {
        return lineStatusName;
    }

    public void setLineStatusName(String lineStatusName) {
        this.lineStatusName = lineStatusName;
    }

    public interface CallBack {
        void callStatus(String callStatus, String lineStatus, boolean isAutoLogin, String callPhoneNumber);

        void callTitle(String title, boolean isShowHeadTime);
    }

}
