/*
 * Robolectric tests of the document scan flow. A launched activity is driven by text commands
 * whose returned lines are the channel answers and the intents started, and scanner results are
 * fed back with result commands. They check that scanned pages are copied into cache files named
 * mlkit_scan_ plus a number and a page suffix, that only one scan runs at a time, that each kind
 * of failure frees the scan slot, and that a stop during copying leaves no copies.
 */
package com.example.tally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.activity.result.ActivityResult;

import app.scan.ScanPageCopier;
import app.scan.ScannerStartFailureListener;

import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentScannerTest {
    /**
     * Prefix of a scanDocument call; tests append key=value arguments such as batch=true.
     */
    private static final String SCAN = "snapstat/document_scanner scanDocument";
    /**
     * Line recorded when the activity launches the scanner intent, which has no type, data or
     * stream.
     */
    private static final String STARTED = "started com.google.mlkit.vision.documentscanner.SCAN type=null data=null stream=null";
    private final StartApp app = new StartApp();
    private final List<String> answers = new ArrayList<>();
    /**
     * Records answers from objects the tests call directly, outside the command helper, as ok and
     * error lines.
     */
    private final Result sink = new Result() {
        @Override
        public void success(Object value) {
            answers.add("ok " + value);
        }

        @Override
        public void error(String code, String message, Object details) {
            answers.add("error " + code + " " + message);
        }

        @Override
        public void notImplemented() {
        }
    };
    private String page1;
    private String page2;

    @Before
    public void launch() throws Exception {
        app.launch();
        page1 = page("p1.jpg", "first");
        page2 = page("p2.jpg", "second");
    }

    private String page(String name, String text) throws Exception {
        File file = new File(app.activity.getFilesDir(), name);
        Files.writeString(file.toPath(), text);
        return "file://" + file.getPath();
    }

    private String[] copies() {
        // Counts only scan copies, so other files in the cache do not change the count.
        return app.activity.getCacheDir().list((dir, name) -> name.startsWith("mlkit_scan_"));
    }

    @Test
    public void scanDocumentCopiesTheScannedPagesIntoTheCache() throws Exception {
        assertEquals(List.of(STARTED), app.run(SCAN + " batch=true galleryImportAllowed=true"));
        // The third uri points nowhere, so it comes back as an error entry while the other two
        // pages are still copied.
        String reply = app.run("result " + page1 + " " + page2 + " file:///no/page.jpg").get(0);
        // Both paths reuse the number captured as group 1, so both copies of one scan share a
        // number and differ only in the _1 and _2 suffix.
        assertTrue(reply, reply.matches("ok \\[\\{path=.*/mlkit_scan_(\\d+)_1\\.jpg}, \\{path=.*/mlkit_scan_\\1_2\\.jpg},"
                + " \\{error=/no/page.jpg .*}]"));
        String first = reply.substring(reply.indexOf("path=") + 5, reply.indexOf("}"));
        assertEquals("first", Files.readString(new File(first).toPath()));
        app.run(SCAN);
        reply = app.run("result " + page1 + " " + page2).get(0);
        assertTrue(reply, reply.matches("ok \\{path=.*/mlkit_scan_\\d+_1\\.jpg}"));
        // Two copies from the batch plus one from the single scan: the single scan answers and
        // copies only its first page.
        assertEquals(3, copies().length);
    }

    @Test
    public void oneScanRunsAtATimeAndEveryFailureLetsTheNextOneStart() throws Exception {
        app.run(SCAN);
        assertEquals(List.of("error scan_in_progress A document scan is already running."), app.run(SCAN));
        // An empty result answers null and frees the slot, as the next scan starts without an
        // error.
        assertEquals(List.of("ok null"), app.run("result"));
        app.run(SCAN);
        // An OK result with an empty intent carries no pages; its scan_empty answer is collected
        // by the later command.
        app.activity.scannerLauncher.callback.onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent()));
        assertEquals(List.of("error scan_empty Document scanner did not return an image."), app.run("later 0"));
        shadowOf(app.activity).setThrowIntentSenderException(true);
        assertEquals(List.of("error scan_launch_failed PendingIntent was canceled"), app.run(SCAN));
        shadowOf(app.activity).setThrowIntentSenderException(false);
        // Sets the flag by hand so the failure listener can be seen to clear it.
        app.activity.scanInProgress = true;
        new ScannerStartFailureListener(app.activity, sink).onFailure(new IllegalStateException("No scanner module"));
        assertEquals(List.of("error scan_start_failed No scanner module"), answers);
        assertFalse(app.activity.scanInProgress);
        assertEquals(List.of(STARTED), app.run(SCAN));
    }

    @Test
    public void aStopWhileCopyingAnswersOneErrorAndLeavesNoCopies() throws Exception {
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri(null, Uri.parse(page1)));
        result.getClipData().addItem(new ClipData.Item(Uri.parse(page2)));
        List<GmsDocumentScanningResult.Page> scanned = GmsDocumentScanningResult.fromActivityResultIntent(result).getPages();
        // Page list that sets destroyed as soon as index 1 is read, so the stop lands between the
        // first and second copy.
        List<GmsDocumentScanningResult.Page> stopping = new AbstractList<>() {
            @Override
            public GmsDocumentScanningResult.Page get(int index) {
                // The stop reason arrives after the first page was copied.
                app.activity.destroyed.set(index > 0);
                return scanned.get(index);
            }

            @Override
            public int size() {
                return scanned.size();
            }
        };
        // The copier runs on the test thread but posts its answer, so the main looper is idled
        // before answers is checked.
        new ScanPageCopier(stopping, app.activity, 7L, sink, true).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error scan_result_error Page checking stopped."), answers);
        // The first page's copy, already written before the stop, is deleted as well.
        assertEquals(0, copies().length);
    }
}
