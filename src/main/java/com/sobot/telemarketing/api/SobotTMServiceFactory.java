/*
 * Gives out the telemarketing service, building a new SobotTMImplService around the given context
 * on each call.
 */
package com.sobot.telemarketing.api;

import android.content.Context;

/**
 * 电销接口的创建入口。
 */
public class SobotTMServiceFactory {

    private SobotTMServiceFactory() {
    }

    public static SobotTMService createZhiChiApi(Context context) {
        return new SobotTMImplService(context);
    }
}
