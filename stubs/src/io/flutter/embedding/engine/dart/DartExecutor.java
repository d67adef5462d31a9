// Stand-in for the Flutter embedding (io.flutter), which no registry serves: the engine's messenger. No Dart code
// runs here: calls sent to Dart are kept in sentToDart and get "not implemented"; calls from Dart
// (handleMessageFromDart, for whatever plays the Dart side in the same process) reach the native handler set on
// their channel.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    /** The calls the native side has sent to Dart, oldest first. */
    public final List<MethodCall> sentToDart = new ArrayList<>();

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        sentToDart.add(call);
        if (reply != null) reply.notImplemented();
    }

    /** Delivers a call as Dart would; answers "not implemented" when no handler is set on the channel. */
    public void handleMessageFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler != null) handler.onMethodCall(call, reply);
        else reply.notImplemented();
    }
}
