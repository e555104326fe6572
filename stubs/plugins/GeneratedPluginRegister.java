package plugins;

import engine.FlutterEngine;

/** Stand-in for Flutter's generated plugin registrant; this app uses no plugins. */
public final class GeneratedPluginRegister {
    private GeneratedPluginRegister() {
    }

    public static void registerGeneratedPlugins(FlutterEngine engine) {
    }
}
