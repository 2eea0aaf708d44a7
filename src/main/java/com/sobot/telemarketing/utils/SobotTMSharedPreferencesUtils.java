/*
 * Stores module settings in one private SharedPreferences file behind a lazily built singleton.
 * put chooses a typed editor call by runtime class and turns any other Serializable into a
 * prefixed Base64 string; read undoes that when it sees the prefix. The get overloads differ only
 * on a type mismatch: unchecked cast, default value, or null.
 */
package com.sobot.telemarketing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 电销模块的本地存储。String、Integer、Long、Float、Boolean 按原类型保存；其它对象（如 List）
 * 用 Java 序列化保存，读回时元素仍是原来的类型。读到的类型与默认值/期望类型不符时返回默认值。
 */
public class SobotTMSharedPreferencesUtils {

    private static final String FILE_NAME = "sobot_tm_config";
    //序列化对象的前缀
    private static final String SERIAL_PREFIX = "sobot_tm_serial:";

    /**
     * Volatile so the double-checked lazy init below publishes a fully built instance to other
     * threads.
     */
    private static volatile SobotTMSharedPreferencesUtils instance;
    private final SharedPreferences sp;

    private SobotTMSharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SobotTMSharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SobotTMSharedPreferencesUtils.class) {
                if (instance == null) {
                    // The application context is kept so the singleton never pins an Activity; the
                    // given context is used only if that is null.
                    Context app = context.getApplicationContext();
                    instance = new SobotTMSharedPreferencesUtils(app != null ? app : context);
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
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Serializable) {
            String text = serialize((Serializable) value);
            if (text == null) {
                throw new IllegalArgumentException("not serializable: " + value.getClass().getName());
            }
            // Plain String values must not begin with SERIAL_PREFIX, since read would try to
            // decode any such string.
            editor.putString(key, SERIAL_PREFIX + text);
        } else {
            throw new IllegalArgumentException("not serializable: " + value.getClass().getName());
        }
        editor.apply();
    }

    /**
     * 没有保存过时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // The cast is unchecked, so a mismatched T surfaces as ClassCastException at the caller's
        // assignment.
        return (T) read(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = read(key);
        // Example: with an Integer 5 stored, get(key, 0L) returns 0L because an Integer is not a
        // Long; a null default accepts whatever is stored.
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return (T) value;
    }

    public <T> T get(String key, Class<T> clazz) {
        Object value = read(key);
        // isInstance(null) is false, so a missing key or a failed deserialize also gives null.
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clearAll() {
        sp.edit().clear().apply();
    }

    private Object read(String key) {
        Object value = sp.getAll().get(key);
        if (value instanceof String && ((String) value).startsWith(SERIAL_PREFIX)) {
            return deserialize(((String) value).substring(SERIAL_PREFIX.length()));
        }
        return value;
    }

    private static String serialize(Serializable value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object deserialize(String text) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object value = ois.readObject();
            ois.close();
            return value;
        } catch (Exception e) {
            // Any decode failure, including a class that no longer matches its stored form, yields
            // null, which the get overloads treat as missing.
            e.printStackTrace();
            return null;
        }
    }
}
