/*
 * Copies each page image returned by the document scanner into the app cache on a worker thread,
 * then posts the outcome to the main thread. Each page yields a one-entry map, either "path" to
 * the cached copy or "error" with a message, so one unreadable page does not fail the batch; the
 * list and the created files go to ScanResultsReply. The activity's destroyed flag is checked
 * before each page and between buffer reads. When it is set, or anything throws outside the
 * per-page handler, every file recorded so far is deleted and ScanErrorReply gets the exception.
 */
package app.scan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.reply.ScanErrorReply;

import com.example.tally2.MainActivity;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

public final class ScanPageCopier implements Runnable {
    public final List pages;
    public final MainActivity activity;
    /**
     * batchId is a millisecond timestamp from the caller, used only in cache file names.
     */
    public final long batchId;
    public final Result callback;
    public final boolean multiPage;

    public ScanPageCopier(List pages, MainActivity activity, long batchId, Result callback, boolean multiPage) {
        this.pages = pages;
        this.activity = activity;
        this.batchId = batchId;
        this.callback = callback;
        this.multiPage = multiPage;
    }

    @Override
    public final void run() {
        String logTag = activity.logTag;
        AtomicBoolean destroyed = activity.destroyed;
        // A file is added as soon as its name is chosen, before it exists, so cleanup also removes
        // partial copies; deleting a file that was never created just returns false.
        ArrayList<File> copies = new ArrayList<>();
        try {
            // The initial capacity is the page count, or 10 when the size is not known.
            ArrayList pageResults = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pages, 10));
            int index = 0;
            for (Object item : pages) {
                int pageNumber = index + 1;
                // index goes negative only if the counter wraps past Integer.MAX_VALUE.
                if (index < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                GmsDocumentScanningResult.Page page = (GmsDocumentScanningResult.Page) item;
                if (destroyed.get()) {
                    throw new InterruptedException("Page checking stopped.");
                }
                Uri imageUri = page.getImageUri();
                Map map;
                try {
                    // Page numbers start at 1. For example, batch 42, page 2 is cached as
                    // mlkit_scan_42_2.jpg.
                    File file = new File(activity.getCacheDir(),
                            "mlkit_scan_" + batchId + "_" + pageNumber + ".jpg");
                    copies.add(file);
                    InputStream inputStream = activity.getContentResolver().openInputStream(imageUri);
                    // openInputStream can return null. The exception thrown here is caught below
                    // and becomes a per-page error entry, not a batch failure.
                    if (inputStream == null) {
                        throw new IllegalStateException("Could not read scanned image.");
                    }
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            // The copy uses 64 KiB chunks and checks destroyed before every read,
                            // so a stop takes effect in the middle of a large page.
                            byte[] buffer = new byte[65536];
                            while (true) {
                                if (destroyed.get()) {
                                    throw new InterruptedException("Page checking stopped.");
                                }
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                        } catch (Throwable writeError) {
                            CloseableKt.closeFinally(fileOutputStream, writeError);
                            throw writeError;
                        }
                        fileOutputStream.close();
                    } catch (Throwable readError) {
                        CloseableKt.closeFinally(inputStream, readError);
                        throw readError;
                    }
                    inputStream.close();
                    map = Collections.singletonMap("path", file.getAbsolutePath());
                } catch (InterruptedException interruptedException) {
                    // Stopping aborts the whole batch instead of marking one page as failed.
                    throw interruptedException;
                } catch (Exception exception) {
                    // Logs the 1-based page number. A null exception message is replaced with a
                    // fixed text so the entry always carries a string.
                    Log.e(logTag, "Could not copy scanned page " + pageNumber, exception);
                    String message = exception.getMessage();
                    if (message == null) {
                        message = "Could not read scanned image.";
                    }
                    map = Collections.singletonMap("error", message);
                }
                // pageResults keeps the scanner's order, so entry i describes page i + 1.
                pageResults.add(map);
                index = pageNumber;
            }
            // The reply is posted to the main looper because Flutter results must be answered on
            // the platform thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ScanResultsReply(activity, copies, callback, multiPage, pageResults));
        } catch (Exception exception) {
            // Cleanup deletes every recorded copy, including pages that copied successfully,
            // because the batch is reported as a single error.
            int size = copies.size();
            int i = 0;
            while (i < size) {
                File copied = copies.get(i);
                i++;
                copied.delete();
            }
            Log.e(logTag, "Could not prepare document scanner results", exception);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ScanErrorReply(activity, callback, exception));
        }
    }
}
