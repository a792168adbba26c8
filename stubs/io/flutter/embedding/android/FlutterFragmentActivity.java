// Stand-in for the Flutter embedding's FlutterFragmentActivity: the engine host is not rebuilt.
// It makes the engine and lets the app configure it, as the real activity does in onCreate.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import ir.tapsell.plus.ei;

public class FlutterFragmentActivity extends Activity {

    private ei flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new ei();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(ei flutterEngine) {
    }

    /** The engine, through which the Dart side reaches the app's channels. */
    public ei getFlutterEngine() {
        return flutterEngine;
    }
}
