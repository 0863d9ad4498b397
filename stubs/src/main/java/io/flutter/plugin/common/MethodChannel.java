/*
 * Plain stand-in of the Flutter engine's method channel (the engine is not served by the registry), written from
 * the app's callers: the handler is kept on the messenger under the channel name, and calls delivered there (see
 * DartExecutor.deliverMethodCall) reach it.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * No error() here, unlike Flutter's Result.
     */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}
