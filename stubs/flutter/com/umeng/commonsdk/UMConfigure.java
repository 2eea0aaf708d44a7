// Stand-in for the analytics SDK's configuration entry (an outside service that can't be had here):
// pre-initialisation does nothing here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
    }
}
