/*
 * Shared holder of the current account in a volatile field; only classes in package call can set
 * it.
 */
package call;

/**
 * 当前登录呼叫所用的账号
 */
public class CallHolder {
    private static final CallHolder instance = new CallHolder();
    private volatile SipCall call;

    public static CallHolder getInstance() {
        return instance;
    }

    public SipCall getCall() {
        return call;
    }

    void setCall(SipCall call) {
        this.call = call;
    }
}
