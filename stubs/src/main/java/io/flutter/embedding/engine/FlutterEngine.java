/*
 * Plain stand-in of the Flutter engine (not served by the registry), written from the app's callers: it renders
 * nothing and runs no Dart code; it owns the DartExecutor whose messenger carries the channels.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
