package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter's DartExecutor: the messenger that the Dart side talks through. */
public final class DartExecutor {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
}
