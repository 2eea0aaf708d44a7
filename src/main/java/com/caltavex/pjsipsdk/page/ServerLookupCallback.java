/*
 * Receives the getInboundServers result for one service number and posts both outcomes to the main
 * thread. Server info goes to ResolveServerRunnable and failures go to ShowLoginErrorRunnable.
 */
package com.caltavex.pjsipsdk.page;

import net.ResultCallback;

import util.FileUtils;

import java.util.Map;

class ServerLookupCallback implements ResultCallback<Map<String, String>> {
    /**
     * Package-visible so the two runnables can read the activity, the service number and the phone
     * number to dial.
     */
    final PjsipMainActivity activity;
    final String serviceNumber;
    final String phone;

    ServerLookupCallback(PjsipMainActivity activity,
                         String serviceNumber,
                         String phone) {
        this.activity = activity;
        this.serviceNumber = serviceNumber;
        this.phone = phone;
    }

    @Override
    public void onServerInfo(Map<String, String> info) {
        FileUtils.runOnMainThread(new ResolveServerRunnable(this, info));
    }

    @Override
    public void onLookupFailed(String error) {
        FileUtils.runOnMainThread(new ShowLoginErrorRunnable(this, error));
    }
}
