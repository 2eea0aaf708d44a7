// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.network.http.callback;

import java.io.File;

import okhttp3.Call;

/**
 * Result of a SobotOkHttpUtils download. The path given is a folder when it is an existing
 * directory (the file then takes the last segment of the URL as its name), otherwise the file to
 * write. All methods run on the main thread; progress is a fraction 0..1 of total bytes (total -1
 * when the server sends no length).
 */
public abstract class FileCallBack {

    private final String destPath;

    public FileCallBack(String destPath) {
        this.destPath = destPath;
    }

    public String getDestPath() {
        return destPath;
    }

    public abstract void onResponse(File file);

    public abstract void onError(Call call, Exception e);

    public void inProgress(float progress, long total) {
    }
}
