/*
 * Starts the shared network layer and the global context from an Application, and sets one
 * debug-log flag for both the general and the network log utilities. Both init overloads do
 * nothing when the Application is null.
 */
package com.sobot.common.utils;

import android.app.Application;

import com.sobot.network.apiUtils.SobotHttpUtils;
import com.sobot.network.http.log.SobotNetLogUtils;
import com.sobot.utils.SobotLogUtils;

public class SobotCommonApi {

    /**
     * 初始化网络框架（全平台）
     *
     * @param application
     */
    public static void init(Application application) {
        if (application != null) {
            // The one-argument overload passes an empty host string; the two-argument overload
            // passes the caller's host through.
            SobotHttpUtils.init(application, "");
            SobotGlobalContext.init(application);
        }
    }

    /**
     * 初始化网络框架
     *
     * @param application
     * @param host        域名地址
     */
    public static void init(Application application, String host) {
        if (application != null) {
            SobotHttpUtils.init(application, host);
            SobotGlobalContext.init(application);
        }
    }

    /**
     * 是否开启日志
     *
     * @param isShow
     */
    public static void setShowLogDebug(boolean isShow) {
        // Both utilities get the same flag, so general and network logging are always switched
        // together.
        SobotLogUtils.setShowDebug(isShow);
        SobotNetLogUtils.setShowDebug(isShow);
    }
}
