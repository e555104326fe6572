package io.flutter.embedding.engine.plugins.util;

import io.flutter.embedding.engine.FlutterEngine;

/** Stand-in for Flutter's generated plugin registrant; this app uses no plugins. */
public final class GeneratedPluginRegister {
    private GeneratedPluginRegister() {
    }

    /**
     * This does nothing here; Flutter's calls the app's GeneratedPluginRegistrant.
     */
    public static void registerGeneratedPlugins(FlutterEngine engine) {
    }
}
