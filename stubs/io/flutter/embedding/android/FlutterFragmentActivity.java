// Stand-in for the Flutter embedding's FlutterFragmentActivity: the engine host is not rebuilt.
// It makes the engine and lets the app configure it, as the real activity does in onCreate.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty in this stub, so no plugins get registered, unlike Flutter's FlutterFragmentActivity,
     * whose default registers the app's generated plugins.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine, through which the Dart side reaches the app's channels. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
