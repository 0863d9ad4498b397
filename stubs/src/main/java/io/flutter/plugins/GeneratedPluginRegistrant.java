/*
 * Plain stand-in of the Flutter tool's generated plugin list (the Flutter engine and its plugins are not served by
 * the registry), written from the app's callers. No Dart plugins run here, so there is nothing to register.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
