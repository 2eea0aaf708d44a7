/*
 * Two static entry points start a SIP call screen for the host app. call checks the microphone
 * permission and then the required map entries in turn, shows a toast and returns at the first
 * failure, and otherwise opens PjsipMainActivity with the values as extras. callServiceNumber
 * first removes any account PJSipManager reports as registered. It then asks for an anonymous call
 * and opens PjsipCallMainActivity only when that call returns true.
 */
package com.caltavex.pjsip.utils;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import com.caltavex.pjsip.lib.PJSipManager;
import com.caltavex.pjsip.page.PjsipCallMainActivity;
import com.caltavex.pjsip.page.PjsipMainActivity;

import java.util.Map;

/**
 * Holly Phone 管理类，供给外部调取使用
 */
public class HollyPhoneManager {


    /**
     * 唤醒Holly Phone 接口
     *
     * @param paramMap
     * "loginName"   坐席账号
     * "password"    登录密码
     * "phoneNum"    手机号
     * "extraParams" 附加参数
     */
    public static void call(Map<String, String> paramMap) {

        // The permission is checked before any parameter, so a missing grant stops the call even
        // when the map is complete, and paramMap is never read in that case.
        if (!PJSipCommonUtils.checkPermission(PJSipCommonUtils.getContext(), Manifest.permission.RECORD_AUDIO)) {
            PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),"请开启麦克风权限");
            return;
        }

        // A missing key gives null, which TextUtils.isEmpty treats like an empty string, so both
        // cases end in the same toast.
        String loginName   = paramMap.get( "loginName" );
        String password    = paramMap.get( "password" );
        String phoneNum    = paramMap.get( "phoneNum" );
        String extraParams = paramMap.get( "extraParams" );

        if(TextUtils.isEmpty( loginName )){
            PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),"请输入账号");
            return;
        }

        if(TextUtils.isEmpty( password )){
            PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),"请输入密码");
            return;
        }

        if(TextUtils.isEmpty( phoneNum )){
            PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),"请输入号码");
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context. The number is
        // stored under the key "phone", not "phoneNum", and extraParams is passed even when it is
        // null or empty.
        PJSipCommonUtils.getContext().startActivity(
                new Intent(PJSipCommonUtils.getContext(),
                        PjsipMainActivity.class)
                        .putExtra("loginName",loginName)
                        .putExtra("password",password)
                        .putExtra("phone",phoneNum)
                        .putExtra("extraParams",extraParams)
                        .setFlags( Intent.FLAG_ACTIVITY_NEW_TASK ));


    }


    /**
     * 唤醒 注册外呼接口
     *
     * @param serviceNumber 服务号
     * @param phoneNum 号码
     */
    public static void callServiceNumber(String serviceNumber, String phoneNum) {

        if (TextUtils.isEmpty( serviceNumber )) {
            PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),"请输入服务号");
            return;
        }

        PJSipManager mPJSipManager = PJSipManager.getInstance();
        // Any currently registered account is removed before the anonymous call is placed.
        if(mPJSipManager.getResgitAccount() != null){
            mPJSipManager.removeRegistAccount( mPJSipManager.getResgitAccount() );
        }

        // phoneNum is not checked here, so a null or empty number goes straight to anonymityCall.
        // Only its boolean result decides between opening the call screen and showing the failure
        // toast.
        if(mPJSipManager.anonymityCall(serviceNumber,phoneNum,"sip.example:6061")){
            PJSipCommonUtils.getContext()
                    .startActivity(new Intent(
                            PJSipCommonUtils.getContext(),
                            PjsipCallMainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else{
            PJSipCommonUtils.showToast(PJSipCommonUtils.getContext(),"外呼失败");
        }
    }


}
