/*
 * Account used for calling. It passes its credentials to SipAccount and offers the inherited call,
 * current-call and listener operations under call-oriented names, returning their results
 * unchanged.
 */
package call;

import java.util.Map;

import callback.CallStateCallback;
import sip.SipAccount;

/**
 * 登录呼叫的账号：注册成功后用 startCall 外呼（号码前加拨 9）
 */
public class SipCall extends SipAccount {

    public SipCall(String sipNo, String sipPassword, String sipServeDomain) {
        super(sipNo, sipPassword, sipServeDomain);
    }

    /**
     * @return 成功返回该通话, 失败返回 null
     */
    public Object startCall(String phone, Map<String, String> headers) {
        return call(phone, headers);
    }

    /** 进行中的通话, 没有时为 null */
    public Object getSession() {
        return getCurrentCall();
    }

    public void addListener(CallStateCallback listener) {
        addAccountListener(listener);
    }

    public void removeListener(CallStateCallback listener) {
        removeAccountListener(listener);
    }
}
