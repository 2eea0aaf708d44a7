// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class LogConfig {
    private long level = 5;
    private long consoleLevel = 4;
    private long decor;
    private LogWriter writer;

    public void setLevel(long level) { this.level = level; }
    public long getLevel() { return level; }
    public void setConsoleLevel(long consoleLevel) { this.consoleLevel = consoleLevel; }
    public void setDecor(long decor) { this.decor = decor; }
    public void setWriter(LogWriter writer) { this.writer = writer; }
    public LogWriter getWriter() { return writer; }
}
