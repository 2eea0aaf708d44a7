// Stand-in for an outside library (the call-centre SDK's utility module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SobotDateUtil {

    /**
     * Formats a millisecond timestamp with the given pattern. SimpleDateFormat is not thread-safe
     * and callers share static instances, so the use is synchronized on the format.
     */
    public static String toDate(long time, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date(time));
        }
    }
}
