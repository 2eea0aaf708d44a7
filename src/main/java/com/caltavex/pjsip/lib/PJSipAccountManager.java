package com.caltavex.pjsip.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户管理器
 */
public class PJSipAccountManager {

    /**
     * Lazily created singleton; onDestory clears it so the next getInstance builds a new one.
     */
    private static PJSipAccountManager mPJSipAccountManager;

    private List<PJSipAccount> pjSipAccountList;

    private PJSipAccount defaultPJSipAccount;

    public static synchronized PJSipAccountManager getInstance() {
        if (mPJSipAccountManager == null) {
            mPJSipAccountManager = new PJSipAccountManager();
        }
        return mPJSipAccountManager;
    }

    private PJSipAccountManager() {
        pjSipAccountList = new ArrayList<>();
    }

    /**
     * Deletes every account, hanging up its calls, before dropping the default.
     */
    public void onDestory(){
        clearAccount();
        setDefaultAccount(null);
        mPJSipAccountManager = null;
    }

    /**
     * Only builds and lists the account; nothing registers until setDefaultAccount.
     */
    public PJSipAccount createAccount(String userName,String password,String domain){
        PJSipAccount mPJSipAccount = new PJSipAccount(userName,password,domain);
        pjSipAccountList.add(mPJSipAccount);
        return mPJSipAccount;
    }

    public void deleteAccount(PJSipAccount mPJSipAccount){
        mPJSipAccount.deleteAccount();
        pjSipAccountList.remove(mPJSipAccount);
    }

    public void clearAccount(){
        // deleteAccount 会从列表中移除,因此遍历副本
        for(PJSipAccount mPJSipAccount : new ArrayList<>(pjSipAccountList)){
            deleteAccount(mPJSipAccount);
        }
    }

    /**
     * Also starts registration and returns its result. null clears the default and returns false.
     * setDefaultAccountOnly skips registration.
     */
    public boolean setDefaultAccount(PJSipAccount mPJSipAccount){
        defaultPJSipAccount = mPJSipAccount;
        if(mPJSipAccount != null){
            return mPJSipAccount.registAccount();
        }
        return false;
    }

    public void setDefaultAccountOnly(PJSipAccount mPJSipAccount){
        defaultPJSipAccount = mPJSipAccount;
    }

    public PJSipAccount getDefaultPJSipAccount(){
        return defaultPJSipAccount;
    }


}
