/*
 * Holds the single process-wide pjsua2 Endpoint and fronts account handling. getInstance builds
 * the instance once. Its constructor loads the native library, then runs libCreate, libInit with a
 * one-call limit and a PJSIPLog writer, transport creation and libStart, in the order pjsua2
 * requires. Account creation, registration and removal are passed to AccountManager. anonymityCall
 * builds an id-only account, makes it the default and dials through SipCall. onDestory tears down
 * the accounts before the endpoint.
 */
package sip;

import android.util.Log;

import com.caltavex.pjsip.lib.PJSIPLog;
import com.caltavex.pjsip.resource.PJSipCallInfo;

import java.util.Map;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.TransportConfig;

/**
 * @ClassName PjsipCore
 * @Desc Pjsip相关对象代理管理类
 */
public class PjsipCore {
    /**
     * Lazily created and never reset to null here, so it survives both a failed start and
     * onDestory.
     */
    private static PjsipCore mPJSipManager;//PJSip对象的管理者引用
    private static PJSIPLog sipLogger;//pjsip日志回调
    private AccountManager mPJSipAccountManager;
    private Endpoint mEndpoint;
    private boolean initialized;//libStart 成功后为 true

    /**
     * Synchronized so two threads cannot both run the native setup in the constructor.
     */
    public static synchronized PjsipCore getInstance() {
        if (mPJSipManager == null) {
            Log.i("YYTest", "getInstance");
            mPJSipManager = new PjsipCore();
        }
        return mPJSipManager;
    }

    /**
     * Only tells whether the object exists, not whether libStart succeeded; callers needing a
     * working stack should also check isInitialized.
     */
    public static boolean isReady() {
        return mPJSipManager != null;
    }

    private PjsipCore() {
        try {
            System.loadLibrary("pjsua2");
        } catch (UnsatisfiedLinkError e) {
            // 没有原生库时由 Endpoint 的首次调用报错
            Log.w("YYTest", "pjsua2 native library: " + e.getMessage());
        }
        try {
            mPJSipAccountManager = AccountManager.getInstance();
            //endpoint
            mEndpoint = new Endpoint();
            mEndpoint.libCreate();
            //EpConfig
            EpConfig epConfig = new EpConfig();
            // Caps the agent at one call at a time.
            epConfig.getUaConfig().setMaxCalls(1);
            // pjsip 日志写入 PJSipLog.txt（sendPJSipLog 上传的文件）
            startLog(epConfig);
            // startLog must have filled epConfig's log settings before this point, because libInit
            // reads the whole config once.
            mEndpoint.libInit(epConfig);
            //UDP
            TransportConfig sipTpConfig = new TransportConfig();
            mEndpoint.transportCreate(1, sipTpConfig);
            //Start the library
            mEndpoint.libStart();
            // Reached only when every step above returned, so any throw leaves this false with the
            // endpoint partly set up.
            initialized = true;
        } catch (Throwable e) {
            // getInstance 之后会重新赋值单例，失败只能由 isInitialized 读出
            e.printStackTrace();
        }
    }

    /**
     * Accounts are removed before libDestroy so none outlive the native library. A throw at any
     * step is only printed, and the steps after it are skipped.
     */
    public void onDestory(){
        try {
            //删除掉全部注册的账号
            mPJSipAccountManager.onDestory();
            //libDestoy
            mEndpoint.libDestroy();
            mEndpoint.delete();
            mEndpoint = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null once onDestory has cleared mEndpoint, even though isReady still reports true.
     */
    public Endpoint getEndpoint() {
        if (!isReady())
            return null;
        return mEndpoint;
    }

    /**
     * 创建账号
     */
    public SipAccount createAccount(String userName, String password, String serveDomain) {
        return mPJSipAccountManager.createAccount(userName, password, serveDomain);
    }

    /**
     * 注册账号，注册并放在默认账号位置
     */

    public boolean registAccount(SipAccount mPJSipAccount) {
        // Registering here means handing the account to AccountManager as the default one; the
        // boolean is whatever setDefaultAccount returns.
        return mPJSipAccountManager.setDefaultAccount(mPJSipAccount);
    }

    /**
     * 获取已经注册的账号
     */
    public SipAccount getResgitAccount() {
        return mPJSipAccountManager.getDefaultPJSipAccount();
    }

    public SipAccount getAccount() {
        return getResgitAccount();
    }

    /**
     * 取消默认账号的注册
     */
    public void removeRegistAccount(SipAccount mPJSipAccount) {
        Log.i("YYTest", "取消默认账号");
        // Deletes the account first, then empties the default slot so it no longer points at the
        // deleted account.
        mPJSipAccountManager.deleteAccount(mPJSipAccount);
        mPJSipAccountManager.setDefaultAccount(null);
    }


    /**
     * 匿名通话
     */
    public boolean anonymityCall(String receivePhone, String cno, String serveDomain, Map<String, String> headers) {
        SipAccount anonymityAccount;
        try {
            // The account gets empty credentials; its identity comes only from the IdUri set next.
            // For example, cno "1001" gives an id starting "sip:1001@".
            anonymityAccount = mPJSipAccountManager.createAccount("", "", "");
            AccountConfig mAccountConfig = new AccountConfig();
            mAccountConfig.setIdUri("sip:" + cno + "@hollyPhoneSdk.android");
            anonymityAccount.create(mAccountConfig);
            mPJSipAccountManager.setDefaultAccountOnly(anonymityAccount);
            //发起呼叫
            SipCall anonymityPJSipCall = new SipCall(anonymityAccount);
            if (anonymityPJSipCall.call("sip:" + receivePhone + "@" + serveDomain, headers)) {
                anonymityPJSipCall.setOtherCallInfo(new PJSipCallInfo(receivePhone, ""));
                anonymityAccount.addCurrentPJSipCall(anonymityPJSipCall);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the account or dialing ends here, and the account may
            // already be the default.
            return false;
        }
    }

    /**
     * 日志相关
     */

    private void startLog(EpConfig epConfig) {
        LogConfig log_cfg = epConfig.getLogConfig();

        log_cfg.setLevel(4);
        log_cfg.setConsoleLevel(4);
        // Kept in a static field so the Java writer stays reachable while native code calls into
        // it.
        sipLogger = new PJSIPLog();
        log_cfg.setWriter(sipLogger);
        log_cfg.setDecor(sipLogger.getDecor() | sipLogger.getDecor());
    }

}
