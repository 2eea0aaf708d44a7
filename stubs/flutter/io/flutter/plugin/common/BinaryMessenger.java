// Stand-in for Flutter's messenger between native and Dart code; messages are method calls, not bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    interface MessageHandler {
        void onMessage(MethodCall call, MethodChannel.Result reply);
    }

    void setMessageHandler(String channel, MessageHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
