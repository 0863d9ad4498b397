/*
 * Plain stand-in of the Flutter engine's message channel (the engine is not served by the registry), written from
 * the app's callers: send() hands the message and its reply callback to the messenger, where they are kept in
 * order (see DartExecutor.getSentMessages) for whoever plays the Dart side.
 */
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public interface Reply<T> {
        void reply(T reply);
    }

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message, Reply<T> callback) {
        // Sent unencoded; the codec is never used here.
        messenger.send(name, message, callback);
    }
}
