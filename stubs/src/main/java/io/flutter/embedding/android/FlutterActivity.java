/*
 * Plain stand-in of the Flutter engine's host screen (the engine is not served by the registry), written from the
 * app's callers. It shows nothing; in onCreate it makes a FlutterEngine and calls configureFlutterEngine with it,
 * as a real host does. getFlutterEngine gives the engine to a caller (a test) that plays the Dart side.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * Public here; Flutter's own FlutterActivity keeps it protected.
     */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
