/*
 * On the main thread, broadcasts the lookup's error text under the login-request error code and
 * closes the activity with no transition. Unlike the activity's own failure paths, it sends the
 * message received from the callback rather than a fixed one.
 */
package com.caltavex.pjsipsdk.page;

import com.caltavex.pjsipsdk.broadcast.PJSipErrorBroadcast;

class ShowLoginErrorRunnable implements Runnable {
    private final ServerLookupCallback lookup;
    private final String error;

    ShowLoginErrorRunnable(ServerLookupCallback lookup, String error) {
        this.lookup = lookup;
        this.error = error;
    }

    @Override
    public void run() {
        PJSipErrorBroadcast.sendPJSipLoginErrorBroadcast(
                lookup.activity,
                PJSipErrorBroadcast.PJSIP_LOGIN_REQUEST_ERRORCODE,
                error
        );
        lookup.activity.finish();
        lookup.activity.overridePendingTransition(0, 0);
    }
}
