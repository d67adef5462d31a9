// Stand-in for the Flutter embedding (io.flutter), which no registry serves: there is no Dart VM here, so a
// messenger carries method calls as objects (no binary codec) between the native side and whatever plays Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native handler for calls that arrive on {@code channel}; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the native side to Dart; {@code reply} (may be null) gets Dart's answer. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
