/*
 * Handles a failure to get the document scanner started: clears scanInProgress, logs the
 * exception, and answers the Result with scan_start_failed.
 */
package app.scan;

import android.util.Log;

import com.example.tally2.MainActivity;
import com.google.android.gms.tasks.OnFailureListener;

import io.flutter.plugin.common.MethodChannel.Result;

public final class ScannerStartFailureListener implements OnFailureListener {
    public final MainActivity activity;
    public final Result callback;

    public ScannerStartFailureListener(MainActivity activity, Result callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        activity.scanInProgress = false;
        Log.e(activity.logTag, "Document scanner start failed", exception);
        String exceptionMessage = exception.getMessage();
        // For example, an IllegalStateException with a null message is reported as
        // "IllegalStateException".
        String message = exceptionMessage == null ? exception.getClass().getSimpleName() : exceptionMessage;
        callback.error("scan_start_failed", message, null);
    }
}
