/*
 * Single shared instance holding the base URL. init copies the manifest value over the default
 * once, while getBaseUrl checks the system property on every call, so setting the property later
 * still takes effect.
 */
package config;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK 配置：Voxline 接口的基础地址。
 * 取 Java 系统属性 voxline.baseUrl，其次应用 manifest 的 meta-data voxline.baseUrl，最后默认值。
 */
public class AppConfig {
    public static final String BASE_URL_KEY = "voxline.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/";

    private static final AppConfig instance = new AppConfig();
    private String baseUrl = DEFAULT_BASE_URL;

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing meta-data bundle or key leaves the current value; getString also gives
            // null when the entry is not a string.
            if (meta != null && meta.getString(BASE_URL_KEY) != null) {
                baseUrl = meta.getString(BASE_URL_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 以 "/" 结尾 */
    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_KEY, baseUrl);
        // Appends the slash only when absent, so host:port and host:port/ both end as host:port/.
        return url.endsWith("/") ? url : url + "/";
    }
}
