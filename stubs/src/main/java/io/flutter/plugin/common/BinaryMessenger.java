/*
 * Plain stand-in of the Flutter engine's messenger (the engine is not served by the registry), written from the
 * app's callers. There is no Dart side and no byte encoding: channels hand their handlers and messages to the
 * messenger by channel name (see DartExecutor, which lets a caller act as the Dart side).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, Object message, BasicMessageChannel.Reply<?> callback);
}
