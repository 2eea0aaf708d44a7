package com.sobot.common.utils;

import android.content.Context;

/**
 * 按名字查找资源 id
 */
public class SobotResourceUtils {

    /**
     * @return 字符串资源 name 的 id，不存在时为 0
     */
    public static int getResStrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
