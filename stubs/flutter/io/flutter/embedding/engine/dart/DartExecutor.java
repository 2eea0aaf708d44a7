// Stand-in for the Flutter engine's Dart executor. It carries method calls between the native
// handlers and a played Dart side: callFromDart delivers a Dart call to the channel's handler on the
// main thread and hands back its one reply (an uncaught exception is logged and answered empty, i.e.
// notImplemented, as the real engine does); native-to-Dart calls go to the Dart handler set with
// setDartHandler.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MessageHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MessageHandler> dartHandlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        nativeHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(call, reply == null ? new OneReply(null) : new OneReply(reply));
        }
    }

    /** The Dart side: receives the calls that native code makes on the channel. */
    public void setDartHandler(String channel, MessageHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** The Dart side: calls a method on the channel; an unhandled channel answers notImplemented. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result reply) {
        mainHandler.post(() -> {
            MessageHandler handler = nativeHandlers.get(channel);
            OneReply once = new OneReply(reply);
            if (handler == null) {
                once.notImplemented();
            } else {
                try {
                    handler.onMessage(new MethodCall(method, arguments), once);
                } catch (Exception e) {
                    // As the real engine: an exception the channel let through (a checked one, thrown
                    // from Kotlin) is logged and answered empty, which Dart sees as not implemented.
                    Log.e("DartExecutor", "Uncaught exception in binary message listener", e);
                    if (!once.done) {
                        once.notImplemented();
                    }
                }
            }
        });
    }

    /** A reply that may be given once, as the engine's reply to a platform message. */
    private static final class OneReply implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private boolean done;

        OneReply(MethodChannel.Result target) {
            this.target = target;
        }

        private void submit() {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
        }

        @Override
        public void success(Object result) {
            submit();
            if (target != null) target.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit();
            if (target != null) target.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            submit();
            if (target != null) target.notImplemented();
        }
    }
}
