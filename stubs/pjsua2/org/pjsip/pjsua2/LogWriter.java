// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

/** Base of an application log writer; the library calls write() on its worker thread. */
public class LogWriter {
    public void write(LogEntry entry) {
    }
}
