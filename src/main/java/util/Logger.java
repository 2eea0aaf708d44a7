/*
 * Keeps one shared instance that sends each error or info message to logcat and appends it, with a
 * timestamp and level letter, to the file at FileUtils.getLogPath. append is synchronized, so
 * lines from different threads don't mix in the file.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * SDK 日志：写 logcat，并追加到 FileUtils.getLogPath 的日志文件（sendPJSipLog 上传它）
 */
public class Logger {
    private static final String TAG = "Hollyphone";
    // 超过此大小时从头写起
    private static final long MAX_SIZE = 2 * 1024 * 1024;
    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
        append("E", msg);
    }

    public void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
        append("I", msg);
    }

    private synchronized void append(String level, String msg) {
        Context context = FileUtils.getAppContext();
        // Before FileUtils.init sets the context, messages reach only logcat.
        if (context == null) {
            return;
        }
        File file = new File(FileUtils.getLogPath(context));
        // A missing file has length 0, so it is created in append mode. Once it reaches 2 MiB, the
        // stream opens without append, which empties the file and starts over.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, file.length() < MAX_SIZE), StandardCharsets.UTF_8)) {
            writer.write(FileUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS") + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log file: " + e.getMessage());
        }
    }
}
