package app.scan;

import com.example.tally2.MainActivity;

import d3.k_2;

import java.io.File;
import java.util.List;

/**
 * Answers a scan with its page maps on the main looper: the list for a batch, the one page map
 * for a single scan. An activity destroyed meanwhile gets no pages; the copies are deleted.
 */
public final class ScanResultsReply implements Runnable {
    public final MainActivity activity;
    public final List<File> copies;
    public final k_2 callback;
    public final boolean pendingFlag;
    public final List pages;

    public ScanResultsReply(MainActivity activity, List<File> copies, k_2 callback, boolean pendingFlag, List pages) {
        this.activity = activity;
        this.copies = copies;
        this.callback = callback;
        this.pendingFlag = pendingFlag;
        this.pages = pages;
    }

    @Override
    public final void run() {
        if (activity.destroyed.get()) {
            for (File copy : copies) {
                copy.delete();
            }
            callback.d(null);
            return;
        }
        // pendingFlag holds the batch flag of the scan.
        callback.d(pendingFlag ? pages : pages.get(0));
    }
}
