package callback;

import com.caltavex.pjsip.inter.AccountListener;

import call.CallEvent;
import sip.SipCall;

/**
 * 账号状态回调：注册状态（0 失败, 1 注册中, 2 注册成功）与来电事件。
 * 作为 AccountListener 挂在 SipAccount 上，由 pjsip 的线程调用。
 */
public interface CallStateCallback extends AccountListener {

    void onCallState(int state, String desc);

    void onEvent(CallEvent event);

    @Override
    default void notifyRegState(int registState, String msg) {
        onCallState(registState, msg);
    }

    @Override
    default void notifyIncomingCall(SipCall call) {
        onEvent(new CallEvent(call));
    }
}
