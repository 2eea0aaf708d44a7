// Stand-in for an outside library (the call-centre SDK's utility module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null/empty checks over the values the SDK passes around (strings, lists, maps, beans).
 */
public class SobotStringUtils {

    /**
     * True for null, an empty CharSequence, an empty collection or map, or an empty array.
     * Blank text ("  ") is not empty: callers trim where they need to.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        return false;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * Returns "" for null, otherwise the string itself.
     */
    public static String checkStringIsNull(String str) {
        return str == null ? "" : str;
    }
}
