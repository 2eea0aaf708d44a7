/*
 * Helpers around the telemarketing service. One method fetches the agent status list and caches it
 * in shared preferences. Another looks up a status name by code from that cache, so it only finds
 * names after a successful fetch. A lazily created service instance is shared across callers.
 */
package com.sobot.telemarketing.utils;

import android.content.Context;

import com.sobot.callbase.model.SobotLoginStatusEntity;
import com.sobot.network.http.callback.SobotResultCallBack;
import com.sobot.telemarketing.activity.SobotTMBaseActivity;
import com.sobot.telemarketing.api.SobotTMService;
import com.sobot.telemarketing.api.SobotTMServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class SobotTMApiUtils {
    /**
     * Public and mutable; it is set once by getZhiChiApi and then reused for every later call.
     */
    public static SobotTMService zhiChiApi=null;

    /**
     * 获取用户自定义状态
     *
     * @param service
     * @param tag
     * @param context
     * @param callBack
     */
    public static void getLoginStatus(SobotTMService service, Object tag,final Context context, final SobotResultCallBack<List<SobotLoginStatusEntity>> callBack) {
        // Only a non-null result is cached and forwarded. onFailure is empty, so the caller's
        // callback hears nothing on failure or on a null list.
        service.getLoginStatus(tag, new SobotResultCallBack<List<SobotLoginStatusEntity>>() {
            @Override
            public void onSuccess(List<SobotLoginStatusEntity> loginStatusEntities) {
                if (loginStatusEntities != null) {
                    // The old entry is removed before the new list is stored under the same key.
                    SobotTMSharedPreferencesUtils.getInstance(context).remove(SobotTMConstant.callStatusList_v6);
                    SobotTMSharedPreferencesUtils.getInstance(context).put(SobotTMConstant.callStatusList_v6, loginStatusEntities);
                    if (callBack != null)
                        callBack.onSuccess(loginStatusEntities);
                }
            }

            @Override
            public void onFailure(Exception e, String s) {
            }
        });
    }

    public static String getLoginStatus(Context context, String code) {
        // Scans the cached list and returns the name of the first entry whose code matches. It
        // returns "" when nothing is cached or nothing matches, and code must not be null because
        // equals is called on it.
        List<SobotLoginStatusEntity> list = SobotTMSharedPreferencesUtils.getInstance(context).get(SobotTMConstant.callStatusList_v6, ArrayList.class);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (code.equals(list.get(i).getCode())) {
                    return list.get(i).getName();
                }
            }
        }
        return "";
    }
    /**
     * zhiChiApi 不全是操作Api的方法
     *
     * @return
     */
    public static SobotTMService getZhiChiApi(Context context) {
        // Double-checked lazy creation with a lock on SobotTMBaseActivity.class. Only the context
        // from the first successful call is used to build the service.
        if (zhiChiApi == null) {
            synchronized (SobotTMBaseActivity.class) {
                if (zhiChiApi == null) {
                    zhiChiApi = SobotTMServiceFactory.createZhiChiApi(context);
                }
            }
        }
        return zhiChiApi;
    }
}
