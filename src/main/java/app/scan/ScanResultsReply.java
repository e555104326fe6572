package app.scan;

import com.example.tally2.MainActivity;

import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.util.List;

/**
 * Answers a scan with its page maps on the main looper: the list for a batch, the one page map
 * for a single scan. An activity destroyed meanwhile gets no pages; the copies are deleted.
 */
public final class ScanResultsReply implements Runnable {
    public final MainActivity activity;
    public final List<File> copies;
    public final Result callback;
    public final boolean multiPage;
    public final List pages;

    public ScanResultsReply(MainActivity activity, List<File> copies, Result callback, boolean multiPage, List pages) {
        this.activity = activity;
        this.copies = copies;
        this.callback = callback;
        this.multiPage = multiPage;
        this.pages = pages;
    }

    @Override
    public final void run() {
        // This is checked on the main looper when answering, so a stop that came during copying
        // still discards the pages.
        if (activity.destroyed.get()) {
            for (File copy : copies) {
                copy.delete();
            }
            // The answer is null rather than an error, so the call still completes once.
            callback.success(null);
            return;
        }
        // A single scan answers only the first page map, so pages must hold at least one entry.
        callback.success(multiPage ? pages : pages.get(0));
    }
}
