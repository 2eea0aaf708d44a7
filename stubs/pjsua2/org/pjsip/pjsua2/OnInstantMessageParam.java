// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

/** Nothing in this stand-in sends instant messages; the type exists for Account.onInstantMessage. */
public class OnInstantMessageParam {
    private String fromUri, toUri, contactUri, contentType, msgBody;

    public String getFromUri() { return fromUri; }
    public String getToUri() { return toUri; }
    public String getContactUri() { return contactUri; }
    public String getContentType() { return contentType; }
    public String getMsgBody() { return msgBody; }
}
