/*
 * Plain stand-in of the Flutter engine's message codec type (the engine is not served by the registry), written
 * from the app's callers. No bytes cross to a Dart side here, so a codec only names the message type.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
