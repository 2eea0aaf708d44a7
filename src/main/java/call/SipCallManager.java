/*
 * Singleton over PjsipCore for one current account kept in CallHolder. createCall only builds the
 * object, and setCurrentCall stores it, then starts registration. releaseCall removes the
 * registration, then clears the holder only when the released object is the current one by
 * reference, so releasing another account leaves the current one in place. dial goes straight to
 * PjsipCore and ignores the current account.
 */
package call;

import java.util.Map;

import sip.PjsipCore;

/**
 * 呼叫管理：PjsipCore 的账号操作加上 CallHolder 里的当前账号
 */
public class SipCallManager {
    private static final SipCallManager instance = new SipCallManager();

    public static SipCallManager getInstance() {
        return instance;
    }

    public SipCall getCurrentCall() {
        return CallHolder.getInstance().getCall();
    }

    /** 只创建账号，不注册 */
    public SipCall createCall(String sipNo, String sipPassword, String server) {
        return new SipCall(sipNo, sipPassword, server);
    }

    /** 设为默认账号并开始注册 */
    public void setCurrentCall(SipCall call) {
        CallHolder.getInstance().setCall(call);
        PjsipCore.getInstance().registAccount(call);
    }

    /** 挂断并删除账号 */
    public void releaseCall(SipCall call) {
        PjsipCore.getInstance().removeRegistAccount(call);
        if (CallHolder.getInstance().getCall() == call) {
            CallHolder.getInstance().setCall(null);
        }
    }

    /** 匿名呼叫服务号 sip:serviceNumber@serviceUrl，主叫 phone */
    public boolean dial(String serviceNumber, String phone, String serviceUrl, Map<String, String> headers) {
        return PjsipCore.getInstance().anonymityCall(serviceNumber, phone, serviceUrl, headers);
    }
}
