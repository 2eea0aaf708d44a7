// Stand-in for an outside library (the call-centre SDK's utility module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sobot.gson.SobotGsonUtil;

/**
 * The SDK's own preference file. Strings, numbers and booleans are stored as themselves; any
 * other value (a bean such as the login info) is stored as its JSON text; null removes the key.
 */
public class SobotSharedPreferencesUtil {

    private static final String FILE_NAME = "sobot_common_sp";

    private static volatile SobotSharedPreferencesUtil instance;

    private final SharedPreferences sp;

    private SobotSharedPreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SobotSharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (SobotSharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SobotSharedPreferencesUtil(context);
                }
            }
        }
        return instance;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, SobotGsonUtil.beanToJson(value));
        }
        editor.apply();
    }
}
