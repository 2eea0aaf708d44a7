package com.milara.flutter_kk_online;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The Dart side of online.MethodChannel: calls into the app, and hears (and answers) the app's calls back. */
public final class Dart {
    public static final String CHANNEL = "online.MethodChannel";

    /** The calls native code made to Dart, in order. */
    public final List<MethodCall> heard = new CopyOnWriteArrayList<>();
    private final DartExecutor executor;
    private final PrintStream echo;

    /** echo, if not null, gets a line for each call, reply and call heard. */
    public Dart(MainActivity activity, PrintStream echo) {
        this.executor = activity.getFlutterEngine().getDartExecutor();
        this.echo = echo;
        executor.setDartHandler(CHANNEL, (call, reply) -> {
            heard.add(call);
            print("Dart <- " + call.method + " " + call.arguments);
            reply.success(null);
        });
    }

    /** Calls the method; the reply comes once the main looper runs. */
    public Reply call(String method, Object arguments) {
        print("Dart -> " + method + (arguments == null ? "" : " " + arguments));
        Reply reply = new Reply(method);
        executor.callFromDart(CHANNEL, method, arguments, reply);
        return reply;
    }

    private void print(String line) {
        if (echo != null) {
            echo.println(line);
        }
    }

    /** A reply to one call: success (value), error (code, message) or notImplemented. */
    public final class Reply implements MethodChannel.Result {
        private final String method;
        public volatile String kind;
        public volatile Object value;
        public volatile String message;

        Reply(String method) {
            this.method = method;
        }

        public boolean answered() {
            return kind != null;
        }

        @Override
        public void success(Object result) {
            answer("success", result, null);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error", errorCode, errorMessage);
        }

        @Override
        public void notImplemented() {
            answer("notImplemented", null, null);
        }

        private void answer(String kind, Object value, String message) {
            this.value = value;
            this.message = message;
            this.kind = kind;
            print("Dart <- reply to " + method + ": " + this);
        }

        @Override
        public String toString() {
            return kind + (value == null ? "" : " " + value) + (message == null ? "" : " " + message);
        }
    }
}
