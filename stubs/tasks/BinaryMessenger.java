package tasks;

import a0.p_2;
import d3.k_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's binary messenger: carries calls from the Dart side to the handler set on
 * a channel, and keeps the calls that the app sends back to the Dart side, in order.
 */
public final class BinaryMessenger {
    public final Map<String, e3.k_2> handlers = new HashMap<>();
    public final List<String> sentToDart = new ArrayList<>();

    /** A call from the Dart side; a channel without a handler answers not implemented. */
    public void send(String channel, p_2 call, k_2 result) {
        e3.k_2 handler = handlers.get(channel);
        if (handler == null) {
            result.b();
        } else {
            handler.b(call, result);
        }
    }
}
