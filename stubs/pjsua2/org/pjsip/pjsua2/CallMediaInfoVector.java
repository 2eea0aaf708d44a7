// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class CallMediaInfoVector extends java.util.ArrayList<CallMediaInfo> {
}
