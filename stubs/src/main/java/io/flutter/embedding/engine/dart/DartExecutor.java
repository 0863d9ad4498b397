/*
 * Plain stand-in of the Flutter engine's Dart executor and messenger (the engine is not served by the registry),
 * written from the app's callers. No Dart code runs. Method-call handlers are kept per channel name; a caller (a
 * test) plays the Dart side with deliverMethodCall, and reads what the app sent on message channels with
 * getSentMessages (each can be answered with SentMessage.reply).
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<SentMessage> sentMessages = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, BasicMessageChannel.Reply<?> callback) {
        // Only recorded; the engine passes it to Dart, which answers itself.
        sentMessages.add(new SentMessage(channel, message, callback));
    }

    /** Delivers a call as the Dart side would; with no handler on the channel the result is notImplemented. */
    public void deliverMethodCall(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // Runs at once on the caller's thread; the engine delivers on the main thread.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Messages sent on message channels so far, oldest first. */
    public List<SentMessage> getSentMessages() {
        return sentMessages;
    }

    public static final class SentMessage {
        public final String channel;
        public final Object message;
        private final BasicMessageChannel.Reply<?> callback;

        SentMessage(String channel, Object message, BasicMessageChannel.Reply<?> callback) {
            this.channel = channel;
            this.message = message;
            this.callback = callback;
        }

        /** Answers the message as the Dart side would. */
        @SuppressWarnings("unchecked")
        public void reply(Object answer) {
            if (callback != null) {
                ((BasicMessageChannel.Reply<Object>) callback).reply(answer);
            }
        }
    }
}
