package callbacks;

import com.example.tally2.MainActivity;

import io.flutter.plugin.common.MethodChannel.Result;

import io.flutter.plugin.common.MethodChannel;

/**
 * Hears from the page processing service. Kind 2 serves the activity: a stop reason marks it
 * destroyed, so updates answer processing_stopped and page copies stop, and goes to the Dart side
 * as processingStopped. Any other kind answers a waiting "start" call: null for success, else an
 * error with the message.
 */
public final class ScanStopListener {
    public final int kind;
    public final Object target;

    public ScanStopListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void deliver(String message) {
        if (kind == 2) {
            MainActivity activity = (MainActivity) target;
            // The flag is set before Dart is told, so work that checks destroyed already sees the
            // stop.
            activity.destroyed.set(true);
            MethodChannel channel = activity.scanChannel;
            if (channel != null) {
                // When there is no channel the call is skipped, but the destroyed flag is still
                // set.
                channel.invokeMethod("processingStopped", message);
            }
            return;
        }
        Result callback = (Result) target;
        // A null message means the service started. Any other message is the reason it did not.
        if (message == null) {
            callback.success(null);
        } else {
            callback.error("processing_unavailable", message, null);
        }
    }
}
