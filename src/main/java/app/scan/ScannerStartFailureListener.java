package app.scan;

import android.util.Log;

import com.example.tally2.MainActivity;

import io.flutter.plugin.common.MethodChannel.Result;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Answers the pending scan call with scan_start_failed if the scanner cannot be prepared.
 */
public final class ScannerStartFailureListener implements OnFailureListener {
    public final MainActivity activity;
    public final Result callback;

    public ScannerStartFailureListener(MainActivity mainActivity, Result methodResultSink) {
        this.activity = mainActivity;
        this.callback = methodResultSink;
    }

    @Override
    public final void onFailure(Exception exception) {
        int n = MainActivity.REQUEST_NONE;
        MainActivity object = this.activity;
        // Clearing the flag allows a new scan to be requested after this failure.
        object.scanInProgress = false;
        Log.e(object.logTag, "Document scanner start failed", exception);
        String object2 = exception.getMessage();
        // Uses the exception class name when there is no message, so the reply always has text.
        String message = object2 == null ? exception.getClass().getSimpleName() : object2;
        this.callback.error("scan_start_failed", message, null);
    }
}
