/*
 * Wraps HollyPhoneManager's static API in a lazily created singleton whose construction runs
 * HollyPhoneManager.init; each method delegates to the matching static one.
 */
package com.caltavex.pjsipsdk.utils;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class HollyPhoneManager2 {
    public static HollyPhoneManager2 instance;

    /**
     * Each direct construction runs init again.
     */
    public HollyPhoneManager2(Application application) {
        HollyPhoneManager.init(application);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and run init once;
     * later calls return that instance and ignore their Application argument.
     */
    public static synchronized HollyPhoneManager2 getInstance(Application application) {
        if (instance == null) {
            instance = new HollyPhoneManager2(application);
        }
        return instance;
    }

    /**
     * 判断是否有权限
     */
    public boolean checkPermissions(Context context) {
        return HollyPhoneManager.checkPermissions(context);
    }

    /**
     * 获取需要申请的权限
     */
    public String[] getRequiredPermissions() {
        return HollyPhoneManager.getRequiredPermissions();
    }

    /**
     * 通过完整loginName呼叫
     **/
    public void call(Map<String, String> parms) throws Exception {
        // Exceptions from the static call pass through unchanged.
        HollyPhoneManager.call(parms);
    }

    /**
     * 设置额外参数后通过完整loginName呼叫
     **/
    public void call(Map<String, String> parms, String extraParams) throws Exception {
        HollyPhoneManager.call(parms, extraParams);
    }

    /**
     * 直接呼叫serviceNumber
     **/
    public void callServiceNumber(Map<String, String> parms, int callType) throws Exception {
        HollyPhoneManager.callServiceNumber(parms, callType);
    }

    /**
     * 直接呼叫serviceNumber
     **/
    public void callServiceNumber(Map<String, String> parms, int callType, String serviceNumber) throws Exception {
        HollyPhoneManager.callServiceNumber(parms, callType, serviceNumber);
    }

    /**
     * 挂断
     **/
    public boolean hangup() {
        return HollyPhoneManager.hangup();
    }


    /**
     * 发送日志
     */
    public void sendPJSipLog() {
        HollyPhoneManager.sendPJSipLog();
    }
}
