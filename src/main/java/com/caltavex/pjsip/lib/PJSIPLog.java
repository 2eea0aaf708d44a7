/*
 * Routes pjsip log entries into the app Logger: levels 0 and 1 go to error and every higher level
 * to info. getDecor returns the two decoration flags ORed, 64 | 4096 = 4160.
 */
package com.caltavex.pjsip.lib;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

import util.Logger;

/**
 * pjsip 日志回调：写入 Logger 的日志文件（在 pjsip 的线程上调用）
 */
public class PJSIPLog extends LogWriter {
    // pj_log_decoration
    private static final long PJ_LOG_HAS_SENDER = 64;
    private static final long PJ_LOG_HAS_THREAD_ID = 4096;

    @Override
    public void write(LogEntry entry) {
        // 0 fatal, 1 error, 2 warning, 3 info ...
        if (entry.getLevel() <= 1) {
            Logger.getInstance().error(entry.getMsg());
        } else {
            Logger.getInstance().info(entry.getMsg());
        }
    }

    public long getDecor() {
        return PJ_LOG_HAS_SENDER | PJ_LOG_HAS_THREAD_ID;
    }
}
