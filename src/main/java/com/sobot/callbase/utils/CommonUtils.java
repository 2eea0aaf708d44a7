package com.sobot.callbase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sobot.common.login.SobotLoginTools;
import com.sobot.common.login.model.SobotServiceInfoModel;

/**
 * 通用工具
 * Small helpers about the device, the app and the logged-in agent.
 */
public class CommonUtils {

    /**
     * 是否有可用网络
     */
    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 坐席的时区 id（如 Asia/Shanghai），未登录时为 ""
     * The agent's time-zone id from the login, "" when there is none.
     */
    public static String getTimeZone() {
        SobotServiceInfoModel serviceInfo = SobotLoginTools.getInstance().getServiceInfo();
        if (serviceInfo == null || serviceInfo.getTimezoneId() == null) {
            return "";
        }
        return serviceInfo.getTimezoneId();
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    /**
     * @return the launcher icon of the package, 0 when it has none or is not installed
     */
    public static int getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 日志用的短地址：去掉协议、主机和参数
     * The path of a URL without scheme, host and query, for logs.
     */
    public static String getShortUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash >= 0 ? path.substring(slash) : "/";
        }
        int query = path.indexOf('?');
        return query >= 0 ? path.substring(0, query) : path;
    }

    /**
     * 日志用的短 token：只留前 6 位
     * The first six characters of a token, for logs.
     */
    public static String getShortToken(String token) {
        if (token == null) {
            return "";
        }
        return token.length() <= 6 ? token : token.substring(0, 6) + "***";
    }
}
