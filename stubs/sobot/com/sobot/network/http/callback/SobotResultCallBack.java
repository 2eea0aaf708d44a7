// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.network.http.callback;

/**
 * Typed result of an SDK API call.
 */
public interface SobotResultCallBack<T> {

    void onSuccess(T result);

    void onFailure(Exception e, String des);
}
