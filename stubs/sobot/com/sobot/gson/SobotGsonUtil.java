// Stand-in for an outside library (the call-centre SDK's JSON module, not served by any
// registry): only the members the project calls, written from those callers, over Gson.
package com.sobot.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * JSON to beans and back. The readers return null for null, empty or malformed text (callers
 * test the result for null); numbers read into Object slots (maps) stay Long when integral.
 */
public class SobotGsonUtil {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads generic types, e.g. {@code new TypeToken<SobotCallBaseCode<X>>(){}.getType()}.
     */
    public static <T> T jsonToBeans(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, Object> jsonToMaps(String json) {
        return jsonToBeans(json, new com.sobot.gson.reflect.TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public static String beanToJson(Object obj) {
        return GSON.toJson(obj);
    }
}
