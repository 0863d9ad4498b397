/*
 * Plain stand-in of the Flutter engine's string codec (the engine is not served by the registry), written from the
 * app's callers: messages on the channel are Strings.
 */
package io.flutter.plugin.common;

public final class StringCodec implements MessageCodec<String> {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }
}
