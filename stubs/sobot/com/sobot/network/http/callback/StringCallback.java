// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.network.http.callback;

import okhttp3.Call;

/**
 * Result of a SobotOkHttpUtils request read as text. Both methods run on the main thread; a
 * response with a non-2xx status is an error (SobotOkHttpUtils.HttpStatusException).
 */
public abstract class StringCallback {

    public abstract void onResponse(String response);

    public abstract void onError(Call call, Exception e);
}
