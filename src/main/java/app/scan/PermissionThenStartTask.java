package app.scan;

import io.flutter.plugin.common.MethodCall;

import android.content.Intent;

import callbacks.ScanStopListener;

import com.example.tally2.MainActivity;
import com.example.tally2.ScanProcessingService;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Starts page processing for one "start" call, after the notification permission was asked when
 * it had to be. The call is answered by the service once it is in the foreground, or with the
 * error that kept it from starting.
 */
public final class PermissionThenStartTask {
    public final MainActivity activity;
    public final MethodCall call;
    public final Result callback;

    public PermissionThenStartTask(MainActivity activity, MethodCall call, Result callback) {
        this.activity = activity;
        this.call = call;
        this.callback = callback;
    }

    public final void start() {
        // Kind 1 makes the listener answer this call, with null for success or with an error.
        ScanStopListener listener = new ScanStopListener(1, callback);
        // This is set before the service starts, so the service can find it once it is in the
        // foreground.
        ScanProcessingService.startCallback = listener;
        Number total = call.argument("total");
        Intent intent = new Intent(activity, ScanProcessingService.class)
                .putExtra("label", (String) call.argument("label"))
                .putExtra("total", total != null ? total.intValue() : 0);
        try {
            activity.startForegroundService(intent);
        } catch (RuntimeException exception) {
            // This is cleared so the service cannot answer a call that is already answered here.
            ScanProcessingService.startCallback = null;
            String message = exception.getMessage();
            listener.deliver(message == null ? "Could not start page processing." : message);
        }
    }
}
