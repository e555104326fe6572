/*
 * Keeps the callback and both scan flags, so the posted runnable calls startDocumentScan with
 * exactly the values of the original call; it does no checking of its own.
 */
package app.scan;

import com.example.tally2.MainActivity;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Re-runs startDocumentScan on the main looper for a call that came from another thread.
 */
public final class StartScanRunnable implements Runnable {
    public final MainActivity activity;
    public final Result callback;
    public final boolean galleryImport;
    public final boolean multiPage;

    public StartScanRunnable(MainActivity activity, Result callback, boolean galleryImport, boolean multiPage) {
        this.activity = activity;
        this.callback = callback;
        this.galleryImport = galleryImport;
        this.multiPage = multiPage;
    }

    @Override
    public final void run() {
        activity.startDocumentScan(callback, galleryImport, multiPage);
    }
}
