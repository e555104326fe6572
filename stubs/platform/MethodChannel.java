package platform;

import tasks.BinaryMessenger;

/** Stand-in for Flutter's MethodChannel: a named channel on a messenger. */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(e3.k_2 handler) {
        messenger.handlers.put(name, handler);
    }

    /** Sends a call to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        messenger.sentToDart.add(name + " " + method + " " + arguments);
    }
}
