// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.network.apiUtils;

import android.content.Context;

/**
 * Application context of the network module, set by SobotHttpUtils.init.
 */
public class SobotHttpGlobalContext {

    private static Context appContext;

    static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
