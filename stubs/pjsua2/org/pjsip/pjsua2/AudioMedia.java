// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

/** A dummy media port: no sound flows; startTransmit only checks its argument. */
public class AudioMedia {
    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) {
            throw new Exception("startTransmit: no sink");
        }
    }
}
