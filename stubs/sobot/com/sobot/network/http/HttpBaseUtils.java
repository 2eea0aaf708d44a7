// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.network.http;

import java.io.File;

/**
 * Callback types of the SobotHttpUtils requests.
 */
public class HttpBaseUtils {

    /**
     * onError: message of the failure, code = HTTP status of a non-2xx answer, else -1.
     */
    public interface StringCallBack {
        void onResponse(String response);

        void onError(Exception e, String msg, int code);

        void inProgress(int progress);
    }

    public interface FileCallBack {
        void onResponse(File file);

        void onError(Exception e, String msg, int code);

        void inProgress(int progress);
    }
}
