/*
 * Runs on the main thread after ServerLookupCallback receives inbound-server info. It picks a SIP
 * server and places the call through PjsipMainActivity.makeCall, or, if no server qualifies,
 * broadcasts a call error and closes the activity.
 */
package com.caltavex.pjsipsdk.page;

import android.text.TextUtils;

import com.caltavex.pjsipsdk.broadcast.PJSipErrorBroadcast;

import util.FileUtils;

import java.util.Map;

class ResolveServerRunnable implements Runnable {
    private final ServerLookupCallback lookup;
    private final Map info;

    ResolveServerRunnable(ServerLookupCallback lookup,
                          Map info) {
        this.lookup = lookup;
        this.info = info;
    }

    @Override
    public void run() {
        String pbxSipServer = (String) info.get("pbxSipServer");
        String pbxStandbySipServer = (String) info.get("pbxStandbySipServer");
        // The primary server is kept only if it is non-empty and passes FileUtils.isValidAddress.
        // Otherwise the standby server is used under the same checks, or "" if it fails them too.
        // For example, an empty primary with a valid standby "s" yields "s".
        if (TextUtils.isEmpty(pbxSipServer) || !FileUtils.isValidAddress(pbxSipServer)) {
            pbxSipServer = !TextUtils.isEmpty(pbxStandbySipServer) && FileUtils.isValidAddress(pbxStandbySipServer) ? pbxStandbySipServer : "";
        }
        if (TextUtils.isEmpty(pbxSipServer)) {
            PJSipErrorBroadcast.sendPJSipCallErrorBroadcast(
                    lookup.activity,
                    PJSipErrorBroadcast.PJSIP_CALL_ERRORCODE,
                    "呼叫服务号失败"
            );
            lookup.activity.finish();
            lookup.activity.overridePendingTransition(0, 0);
            return;
        }
        // The server is stored under the service number before dialing, so the next
        // resolveServiceUrl call for this number skips the network lookup.
        FileUtils.putString("serviceURL", lookup.serviceNumber, pbxSipServer);
        lookup.activity.makeCall(
                lookup.serviceNumber,
                lookup.phone,
                pbxSipServer,
                lookup.activity.maps
        );
    }
}
