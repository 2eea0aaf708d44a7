/*
 * Binds one SIP identity to the pjsua2 Account. It builds the registration config from the stored
 * name, password and domain, and tracks registration state (0 failed, 1 registering, 2
 * registered), pushing each change to its listeners. Calls live in a map keyed by call id, with
 * one current call id where -1 means none. Library callbacks feed the same state: onRegState sets
 * 2 or 0, and onIncomingCall makes a call current or rejects it while another is current. Dialing
 * and answering need the library ready, state 2 and no active current call.
 */
package sip;

import android.util.Log;

import com.caltavex.pjsip.inter.AccountListener;
import com.caltavex.pjsip.resource.PJSipCallInfo;
import util.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountRegConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class SipAccount extends Account {
    /**
     * Together these give the id URI sip:name@domain, the registrar sip:domain and the digest
     * credential.
     */
    private String sipName;
    private String sipPassword;
    private String sipServeDomain;
    // 0 未注册/失败, 1 注册中, 2 注册成功
    private int registState;
    /**
     * Copy-on-write, so a listener can add or remove listeners while being notified without
     * breaking the loop.
     */
    private List<AccountListener> accountListenerList;
    private Map<Integer, SipCall> mPJSipCallMap;

    /**
     * -1 means no current call; getCurrentPJSipCall then looks up key -1 and normally gets null.
     */
    private int currentCallId = -1;

    public SipAccount(String sipName, String sipPassword, String sipServeDomain) {
        this.sipName = sipName;
        this.sipPassword = sipPassword;
        this.sipServeDomain = sipServeDomain;
        this.accountListenerList = new CopyOnWriteArrayList<>();
        this.mPJSipCallMap = new HashMap<>();
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        super.onRegState(prm);
        Log.i("YYTest", "注册事件,code=" + prm.getCode() + ",reason=" + prm.getReason() + ",expiration=" + prm.getExpiration());
        // Any code other than 200 maps to 0, so for example a 401 or 408 reply reports failure
        // with the server's reason text.
        setRegistState(prm.getCode() == 200 ? 2 : 0, prm.getReason());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        super.onIncomingCall(prm);
        Log.i("YYTest", "onIncomingCall");
        SipCall call = new SipCall(this, prm.getCallId());
        // Only one call at a time: while currentCallId is set, a new call is hung up at once, yet
        // the listeners below are still told about it.
        if (currentCallId == -1) {
            addCurrentPJSipCall(call);
        } else {
            Log.i("YYTest", "当前正在通话,挂断来电");
            call.hangup();
        }
        for (AccountListener accountListener : accountListenerList) {
            accountListener.notifyIncomingCall(call);
        }
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        Log.i("YYTest", "onInstantMessage");
        System.out.println("======== Incoming pager ======== ");
        System.out.println("From     : " + prm.getFromUri());
        System.out.println("To       : " + prm.getToUri());
        System.out.println("Contact  : " + prm.getContactUri());
        System.out.println("Mimetype : " + prm.getContentType());
        System.out.println("Body     : " + prm.getMsgBody());
    }

    /**
     * 注册账户
     *
     * @return true 注册成功, false 注册失败
     */
    public boolean registAccount() {
        // Returns true as soon as create() accepts the config, and the server's answer arrives
        // later through onRegState. State 1 goes out first, so listeners see registering before
        // any library callback.
        try {
            // step1. 创建sip config
            setRegistState(1, "注册中");
            AccountConfig accountCfg = new AccountConfig();
            // 设置用户ID
            accountCfg.setIdUri("sip:" + sipName + "@" + sipServeDomain);

            AccountRegConfig regConfig = accountCfg.getRegConfig();
            regConfig.setRegistrarUri("sip:" + sipServeDomain);
            // Timings are in seconds: a 20 s registration timeout, a first retry after 10 s, later
            // retries every 10 s, and up to 5 s of random spread.
            regConfig.setRandomRetryIntervalSec(5);
            regConfig.setTimeoutSec(20);
            regConfig.setFirstRetryIntervalSec(10);
            regConfig.setRetryIntervalSec(10);

            // 采用摘要算法的认证,携带注册用户username+password
            AuthCredInfo cred = new AuthCredInfo("digest", "*", sipName, 0, sipPassword);
            // Realm "*" lets the credential answer any realm's challenge, and data type 0 marks
            // the last argument as a plain-text password.
            accountCfg.getSipConfig().getAuthCreds().add(cred);

            // 注册该账户
            create(accountCfg);
            return true;
        } catch (Exception e) {
            // Exceptions from building the config or from create() end here, and state 0 goes out
            // with the exception message.
            setRegistState(0, "注册失败,异常：" + e.getMessage());
            return false;
        }
    }

    /**
     * The stored name, password and domain are updated once the library accepts the new config.
     * Retry timings fall back to library defaults.
     */
    public void modify(String sipName, String sipPassword, String sipServeDomain) {
        try {
            // step1. 创建sip config
            setRegistState(1, "注册中");
            AccountConfig accountCfg = new AccountConfig();
            // 设置用户ID
            accountCfg.setIdUri("sip:" + sipName + "@" + sipServeDomain);

            accountCfg.getRegConfig().setRegistrarUri("sip:" + sipServeDomain);

            // 采用摘要算法的认证,携带注册用户username+password
            AuthCredInfo cred = new AuthCredInfo("digest", "*", sipName, 0, sipPassword);
            accountCfg.getSipConfig().getAuthCreds().add(cred);

            // 注册该账户
            super.modify(accountCfg);
            this.sipName = sipName;
            this.sipPassword = sipPassword;
            this.sipServeDomain = sipServeDomain;
        } catch (Exception e) {
            setRegistState(0, "注册失败,异常：" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 删除账户
     */
    public void deleteAccount() {
        Log.i("YYTest", "删除账户");
        // Listeners are cleared first, so the hangups and the library delete below report nothing
        // to them.
        accountListenerList.clear();
        // Every stored call is hung up, not only the current one.
        for (Map.Entry<Integer, SipCall> entry : mPJSipCallMap.entrySet()) {
            SipCall pjSipCall = entry.getValue();
            if (pjSipCall != null) {
                pjSipCall.hangup();
            }
        }
        mPJSipCallMap.clear();
        delete();
    }


    /**
     * Stores the state before notifying, so a listener calling getRegistState sees the new value.
     */
    private void setRegistState(int registState, String msg) {
        this.registState = registState;
        for (AccountListener accountListener : accountListenerList) {
            accountListener.notifyRegState(registState, msg);
        }
    }

    public int getRegistState(){
        return registState;
    }

    public void addAccountListener(AccountListener accountListener) {
        accountListenerList.add(accountListener);
    }

    public void removeAccountListener(AccountListener accountListener) {
        accountListenerList.remove(accountListener);
    }

    public void clearAccountListener() {
        accountListenerList.clear();
    }

    public SipCall call(String phoneNumber) {
        return call(phoneNumber, new HashMap<>());
    }


    /**
     * 拨打电话
     *
     * @param phoneNumber
     * @param params      部分参数,传递之后进行该通话的处理
     * @return 成功返回该通话, 失败返回 null
     */
    public SipCall call(String phoneNumber, Map<String, String> params) {
        // The checks run in order: library ready, account registered (state 2), and no current
        // call still calling. Each failure shows a toast and returns null.
        if (!PjsipCore.isReady()) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前PJSipManager初始化失败");
            return null;
        }

        if (registState != 2) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前账户未注册成功");
            return null;
        }
        SipCall currentPJSipCall = getCurrentPJSipCall();
        // A current call that exists but is no longer calling does not block a new one.
        if (currentCallId != -1 && currentPJSipCall != null && currentPJSipCall.isCalling()) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前已存在一个通话");
            return null;
        }

        // The target URI gets a 9 in front of the number. For example, phoneNumber 1234 with
        // domain host:5060 dials sip:91234@host:5060, while the call info below keeps the plain
        // 1234.
        SipCall call = new SipCall(this);
        // 号码前加拨9
        if (call.call("sip:9" + phoneNumber + "@" + sipServeDomain, params)) {
            call.setOtherCallInfo(new PJSipCallInfo(phoneNumber, ""));
            // The call becomes current only after call() succeeded; on failure a toast shows and
            // null is returned.
            addCurrentPJSipCall(call);
            return call;
        }
        FileUtils.showToast(FileUtils.getAppContext(), "外呼失败");
        return null;
    }

    public void answer(SipCall mPJSipCall) {
        if (!PjsipCore.isReady()) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前PJSipManager初始化失败");
            return;
        }
        if (registState != 2) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前账户未注册成功");
            return;
        }

        SipCall currentPJSipCall = getCurrentPJSipCall();
        // When another call is still active, the offered call is hung up instead of answered.
        if (currentCallId != -1 && currentPJSipCall != null && currentPJSipCall.isCalling()) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前已存在一个通话");
            mPJSipCall.hangup();
            return;
        }
        // If onIncomingCall already made this call current, this just stores the same id and entry
        // again.
        if (mPJSipCall.answer()) {
            addCurrentPJSipCall(mPJSipCall);
        }
    }

    /**
     * 挂断通话
     */
    public boolean hangup(){
        if (!PjsipCore.isReady()) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前PJSipManager初始化失败");
            return false;
        }
        SipCall currentPJSipCall = getCurrentPJSipCall();
        if(currentPJSipCall == null){
            return false;
        }
        return currentPJSipCall.hangup();
    }


    public void addPJSipCall(SipCall pjSipCall){
        // Keyed by call id, so a second call with the same id replaces the first.
        mPJSipCallMap.put(pjSipCall.getCallId(),pjSipCall);
    }

    public void removePJSipCall(int callId){
        mPJSipCallMap.remove(callId);
    }

    public SipCall getPJSipCall(int callId){
        return mPJSipCallMap.get(callId);
    }

    public void addCurrentPJSipCall(SipCall pjSipCall){
        // Sets the current id and stores the call; any previous current call stays in the map.
        currentCallId = pjSipCall.getCallId();
        addPJSipCall(pjSipCall);
    }

    public void removeCurrentPJSipCall(){
        // Removes the entry for the current id, then resets to -1. With no current call this
        // removes key -1, normally nothing.
        removePJSipCall(currentCallId);
        currentCallId = -1;
    }


    public SipCall getCurrentPJSipCall(){
        return getPJSipCall(currentCallId);
    }

    public SipCall getCurrentCall(){
        return getCurrentPJSipCall();
    }

    /** 账号的 sip 号码，匿名账号为 "" */
    public String getCallNumber(){
        return sipName;
    }

    /** 注册服务器 "host[:port]" */
    public String getSipServeDomain(){
        return sipServeDomain;
    }

    public int getCurrentCallId(){
        return currentCallId;
    }

    /**
     * 设置是否为扬声器外放模式
     * @param speakerphoneOn
     */
    public void setSpeakerphoneOn(boolean speakerphoneOn){
        // Shows a toast if the library is not ready and does nothing when there is no current
        // call; otherwise the current SipCall applies the change.
        if (!PjsipCore.isReady()) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前PJSipManager初始化失败");
            return ;
        }
        SipCall currentPJSipCall = getCurrentPJSipCall();
        if(currentPJSipCall == null){
            return ;
        }
        currentPJSipCall.setSpeakerphoneOn(speakerphoneOn);
    }

    /**
     * 设置静音
     * @param microphoneMute
     */
    public void setMicrophoneMute(boolean microphoneMute){
        if (!PjsipCore.isReady()) {
            FileUtils.showToast(FileUtils.getAppContext(), "当前PJSipManager初始化失败");
            return ;
        }
        SipCall currentPJSipCall = getCurrentPJSipCall();
        if(currentPJSipCall == null){
            return ;
        }
        currentPJSipCall.setMicrophoneMute(microphoneMute);
    }
}
