// Stand-in for the pjsua2 Endpoint (the native SIP library is served by no registry).
// Plain Java, no network, no sound. What it gives:
// - lib calls succeed in the order libCreate, libInit, transportCreate, libStart (out of order they
//   throw, as the library does); libDestroy ends the library and drops pending events.
// - one worker thread (registered with the library, like pjsua's own) runs every callback of
//   Account and Call; libIsThreadRegistered() is per thread: the libCreate thread, the worker, and
//   threads that called libRegisterThread.
// - audDevManager() gives two dummy AudioMedia; the log writer of libInit's LogConfig gets the
//   registration and call-state lines at level 3.
// Test hooks: see Account (registration code, incoming call) and Call (remote hang-up, what was sent).
package org.pjsip.pjsua2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Endpoint {
    private static final int NONE = 0, CREATED = 1, INITIALIZED = 2, STARTED = 3;
    private static volatile int libState = NONE;
    private static volatile long maxCalls = 4;
    private static volatile LogConfig logConfig;
    private static final ThreadLocal<Boolean> registered = ThreadLocal.withInitial(() -> false);
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(() -> {
            registered.set(true);
            r.run();
        }, "pjsua-worker");
        t.setDaemon(true);
        return t;
    });

    private final AudDevManager audDevManager = new AudDevManager();
    private int transportCount;

    public void libCreate() throws Exception {
        if (libState != NONE) {
            throw new Exception("libCreate: library already created");
        }
        libState = CREATED;
        registered.set(true);
    }

    public void libInit(EpConfig epConfig) throws Exception {
        if (libState != CREATED) {
            throw new Exception("libInit: library not created or already initialised");
        }
        maxCalls = epConfig.getUaConfig().getMaxCalls();
        logConfig = epConfig.getLogConfig();
        libState = INITIALIZED;
    }

    /** @return the transport id; type 1 is UDP. */
    public int transportCreate(int type, TransportConfig cfg) throws Exception {
        checkInitialized("transportCreate");
        return transportCount++;
    }

    public void libStart() throws Exception {
        checkInitialized("libStart");
        libState = STARTED;
    }

    public void libDestroy() throws Exception {
        libState = NONE;
        logConfig = null;
    }

    public void delete() {
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public boolean libIsThreadRegistered() {
        return registered.get();
    }

    public void libRegisterThread(String name) throws Exception {
        if (libState == NONE) {
            throw new Exception("libRegisterThread: library not created");
        }
        registered.set(true);
    }

    static void checkInitialized(String what) throws Exception {
        if (libState < INITIALIZED) {
            throw new Exception(what + ": library not initialised");
        }
    }

    static long maxCalls() {
        return maxCalls;
    }

    /** Runs the task on the worker thread after delayMs, unless the library is destroyed by then. */
    static void post(long delayMs, Runnable task) {
        worker.schedule(() -> {
            if (libState == NONE) {
                return;
            }
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    static void log(String msg) {
        LogConfig cfg = logConfig;
        if (cfg != null && cfg.getWriter() != null && cfg.getLevel() >= 3) {
            cfg.getWriter().write(new LogEntry(3, msg));
        }
    }
}
