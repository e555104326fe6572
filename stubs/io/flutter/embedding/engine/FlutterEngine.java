package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for Flutter's engine; the Dart side itself is not in this repo. */
public final class FlutterEngine {
    /**
     * This engine is built without a Context, unlike Flutter's.
     */
    public final DartExecutor dartExecutor = new DartExecutor();
}
