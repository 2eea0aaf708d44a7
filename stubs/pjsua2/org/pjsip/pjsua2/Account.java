// Stand-in for the pjsua2 Account (the native SIP library is served by no registry).
// Plain Java, no network. create()/modify() with a registrar URI report the registration through
// onRegState on the worker thread 100 ms later: code 200 "OK", expiration 300. An account without a
// registrar (anonymous) gets no onRegState. delete() drops a pending report. create() throws until
// Endpoint.libInit has run.
// Test hooks (static):
// - Account.nextRegistrationCode(int code): the next registration reports this code instead of 200
//   (401 "Unauthorized", 403 "Forbidden", 408 "Request Timeout", expiration 0); one use only.
// - Account.incomingCall(String remoteUri): a call arrives from remoteUri (e.g. "<sip:9123@host>") for
//   the account registered last (code 200, not deleted): onIncomingCall(callId) on the worker thread;
//   returns the call id, or -1 when no account is registered or all call slots (UaConfig maxCalls)
//   are taken. new Call(account, callId) then reports state 2 (see Call).
package org.pjsip.pjsua2;

public class Account {
    private static final long REGISTER_DELAY_MS = 100;
    private static int nextCode = 200;
    private static Account lastRegistered;

    private boolean created;
    private volatile boolean deleted;
    private volatile int registrations;

    public static synchronized void nextRegistrationCode(int code) {
        nextCode = code;
    }

    public static int incomingCall(String remoteUri) {
        Account acc;
        synchronized (Account.class) {
            acc = lastRegistered;
        }
        if (acc == null) {
            return -1;
        }
        int callId = Call.reserveIncoming(remoteUri);
        if (callId >= 0) {
            Endpoint.post(0, () -> {
                if (!acc.deleted) {
                    acc.onIncomingCall(new OnIncomingCallParam(callId));
                }
            });
        }
        return callId;
    }

    public void create(AccountConfig cfg) throws Exception {
        Endpoint.checkInitialized("Account.create");
        if (created) {
            throw new Exception("Account.create: account already created");
        }
        created = true;
        register(cfg);
    }

    public void modify(AccountConfig cfg) throws Exception {
        if (!created || deleted) {
            throw new Exception("Account.modify: account not created");
        }
        register(cfg);
    }

    public void delete() {
        deleted = true;
        synchronized (Account.class) {
            if (lastRegistered == this) {
                lastRegistered = null;
            }
        }
    }

    boolean isLive() {
        return created && !deleted;
    }

    private void register(AccountConfig cfg) {
        String registrar = cfg.getRegConfig().getRegistrarUri();
        if (registrar == null || registrar.isEmpty()) {
            return;
        }
        final int code;
        synchronized (Account.class) {
            code = nextCode;
            nextCode = 200;
        }
        final int registration = ++registrations;
        Endpoint.post(REGISTER_DELAY_MS, () -> {
            // a later modify() or a delete() makes this report stale
            if (deleted || registration != registrations) {
                return;
            }
            synchronized (Account.class) {
                if (code == 200) {
                    lastRegistered = this;
                } else if (lastRegistered == this) {
                    lastRegistered = null;
                }
            }
            Endpoint.log("registration of " + cfg.getIdUri() + " at " + registrar + ": " + code);
            onRegState(new OnRegStateParam(code, reason(code), code == 200 ? 300 : 0));
        });
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 408: return "Request Timeout";
            default: return "Error";
        }
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
