/*
 * Keeps, as a lazily built synchronized singleton, the SipAccount objects created through it and
 * one default account. setDefaultAccount registers the account with the SIP library, while
 * setDefaultAccountOnly just records it. onDestory deletes every listed account, clears the
 * default and drops the singleton, so the next getInstance builds a fresh one.
 */
package sip;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户管理器
 */
public class AccountManager {

    private static AccountManager mPJSipAccountManager;

    private List<SipAccount> pjSipAccountList;

    private SipAccount defaultPJSipAccount;

    public static synchronized AccountManager getInstance() {
        if (mPJSipAccountManager == null) {
            mPJSipAccountManager = new AccountManager();
        }
        return mPJSipAccountManager;
    }

    private AccountManager() {
        pjSipAccountList = new ArrayList<>();
    }

    public void onDestory(){
        clearAccount();
        setDefaultAccount(null);
        mPJSipAccountManager = null;
    }

    /**
     * Only builds and lists the account without registering it; calling twice with the same values
     * adds two entries.
     */
    public SipAccount createAccount(String userName,String password,String domain){
        SipAccount mPJSipAccount = new SipAccount(userName,password,domain);
        pjSipAccountList.add(mPJSipAccount);
        return mPJSipAccount;
    }

    public void deleteAccount(SipAccount mPJSipAccount){
        mPJSipAccount.deleteAccount();
        pjSipAccountList.remove(mPJSipAccount);
    }

    public void clearAccount(){
        // deleteAccount 会从列表中移除,因此遍历副本
        for(SipAccount mPJSipAccount : new ArrayList<>(pjSipAccountList)){
            deleteAccount(mPJSipAccount);
        }
    }

    public boolean setDefaultAccount(SipAccount mPJSipAccount){
        defaultPJSipAccount = mPJSipAccount;
        if(mPJSipAccount != null){
            // Passes on registAccount's result, which is true once the library accepted the
            // config, before the server answers.
            return mPJSipAccount.registAccount();
        }
        return false;
    }

    public void setDefaultAccountOnly(SipAccount mPJSipAccount){
        defaultPJSipAccount = mPJSipAccount;
    }

    public SipAccount getDefaultPJSipAccount(){
        return defaultPJSipAccount;
    }

    public SipAccount getDefaultAccount(){
        return defaultPJSipAccount;
    }


}
