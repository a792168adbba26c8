// Stand-in for the Flutter engine (FlutterEngine): only its Dart executor is used.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Built with no Context here, whereas every constructor of Flutter's FlutterEngine takes one.
 */
public final class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
