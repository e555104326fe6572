package app.scan;

import com.example.tally2.MainActivity;

import d3.k_2;

/**
 * Re-runs startDocumentScan on the main looper for a call that came from another thread.
 */
public final class StartScanRunnable implements Runnable {
    public final MainActivity activity;
    public final k_2 callback;
    public final boolean galleryImport;
    public final boolean multiPage;

    public StartScanRunnable(MainActivity activity, k_2 callback, boolean galleryImport, boolean multiPage) {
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
