/*
 * Robolectric tests of the file, media store and backup channels. Each test saves files through
 * the command helper, then reads the stored rows back with the content resolver to check bytes and
 * columns. They cover gallery and download saves, listing and deleting only this package's
 * finished downloads, sharing and opening through a chooser, and copying a backup into the cache
 * from a download or from the document picker. Each error answer is checked by its exact text.
 */
package com.example.tally2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private static final String NOT_OURS = "error file_error This is not a SnapStat download.";
    /**
     * Answer for a uri that passes the first check but whose row is gone, owned by another
     * package, pending, or a gallery entry.
     */
    private static final String MOVED = "error file_error This file was moved or deleted from phone storage.";
    private final StartApp app = new StartApp();

    @Before
    public void launch() throws Exception {
        app.launch();
    }

    private String file(String name, String text) throws Exception {
        // Source files are written to the cache directory, and their full path is what the channel
        // receives as path=.
        File file = new File(app.activity.getCacheDir(), name);
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /** Saves a file to the download folder and answers its uri. */
    private String download(String name, String text) throws Exception {
        List<String> reply = app.run("snapstat/files saveFileToDownloads path=" + file(name, text) + " filename=" + name
                + " mimeType=application/octet-stream");
        // Strips the ok prefix, leaving the new entry's content uri.
        return reply.get(0).substring("ok ".length());
    }

    private String bytes(String uri) throws Exception {
        try (InputStream input = app.activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String column(String uri, String name) {
        try (Cursor cursor = app.activity.getContentResolver().query(Uri.parse(uri), new String[]{name}, null, null, null)) {
            // Null when the uri matches no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void saveImageToGalleryCopiesTheImageAsAFinishedGalleryEntry() throws Exception {
        String uri = app.run("snapstat/media_store saveImageToGallery filename=shot.png path=" + file("shot.PNG", "png"))
                .get(0).substring("ok ".length());
        assertEquals("png", bytes(uri));
        assertEquals("image/png", column(uri, "mime_type"));
        // Gallery saves land under Pictures/ and are finished, with is_pending back at 0.
        assertEquals("Pictures/SnapStat/", column(uri, "relative_path"));
        assertEquals("0", column(uri, "is_pending"));
        // Without a filename the display name falls back to a fixed .jpg name, yet the mime type
        // follows the .webp source path.
        String webp = app.run("snapstat/media_store saveImageToGallery path=" + file("a.webp", "w")).get(0).substring(3);
        assertEquals("image/webp", column(webp, "mime_type"));
        assertEquals("snapstat_response.jpg", column(webp, "_display_name"));
        assertEquals(List.of("error missing_path No image path was provided."),
                app.run("snapstat/media_store saveImageToGallery"));
        assertEquals(List.of("error missing_file The image file does not exist."),
                app.run("snapstat/media_store saveImageToGallery path=/nothing/here.jpg"));
    }

    @Test
    public void saveFileToDownloadsCopiesTheFileIntoTheDownloadFolder() throws Exception {
        String uri = download("report.csv", "a,b");
        assertEquals("a,b", bytes(uri));
        assertEquals("Download/SnapStat/", column(uri, "relative_path"));
        // A mimeType made only of a tab counts as missing and gives invalid_file.
        assertEquals(List.of("error invalid_file No export file was provided."),
                app.run("snapstat/files saveFileToDownloads path=/x filename=x.csv mimeType=\t"));
    }

    @Test
    public void listDownloadedFilesListsOnlyThisAppsFinishedDownloads() throws Exception {
        String uri = download("report.csv", "a,b");
        // A row in the same folder owned by another package must be left out of the list.
        ContentValues foreign = new ContentValues();
        foreign.put("relative_path", MainActivity.downloadDirectory());
        foreign.put("owner_package_name", "other.app");
        app.activity.getContentResolver().insert(Uri.parse("content://media/external/downloads"), foreign);
        // A pending row in the same folder must be left out too.
        ContentValues pending = new ContentValues();
        pending.put("relative_path", MainActivity.downloadDirectory());
        pending.put("is_pending", 1);
        app.activity.getContentResolver().insert(Uri.parse("content://media/external/downloads"), pending);
        // Only the one saved file is listed, its size 3 being the three bytes of a,b.
        assertEquals(List.of("ok [{size=3, name=report.csv, mimeType=application/octet-stream, uri=" + uri + "}]"),
                app.run("snapstat/files listDownloadedFiles"));
    }

    @Test
    public void deleteDownloadedFileRemovesOnlyOwnFinishedDownloads() throws Exception {
        String uri = download("report.csv", "a,b");
        assertEquals(List.of("ok true"), app.run("snapstat/files deleteDownloadedFile uri=" + uri));
        // Once deleted, the uri can no longer be opened for reading.
        assertThrows(FileNotFoundException.class, () -> bytes(uri));
        // A second delete of the same uri answers with the MOVED error rather than false.
        assertEquals(List.of(MOVED), app.run("snapstat/files deleteDownloadedFile uri=" + uri));
        assertEquals(List.of(NOT_OURS), app.run("snapstat/files deleteDownloadedFile uri=file:///sdcard/a.csv"));
        assertEquals(List.of(NOT_OURS), app.run("snapstat/files deleteDownloadedFile uri=content://other/downloads/1"));
        // A gallery entry is answered as moved, not as foreign.
        String elsewhere = app.run("snapstat/media_store saveImageToGallery path=" + file("a.jpg", "j")).get(0).substring(3);
        assertEquals(List.of(MOVED), app.run("snapstat/files deleteDownloadedFile uri=" + elsewhere));
        String foreign = download("b.csv", "b");
        ContentValues owner = new ContentValues();
        owner.put("owner_package_name", "other.app");
        // Changing only the owner column is enough to make the app's own download undeletable.
        app.activity.getContentResolver().update(Uri.parse(foreign), owner, null, null);
        assertEquals(List.of(MOVED), app.run("snapstat/files deleteDownloadedFile uri=" + foreign));
        String pending = download("c.csv", "c");
        ContentValues writing = new ContentValues();
        writing.put("is_pending", 1);
        // Marking the row pending again makes delete refuse it.
        app.activity.getContentResolver().update(Uri.parse(pending), writing, null, null);
        assertEquals(List.of(MOVED), app.run("snapstat/files deleteDownloadedFile uri=" + pending));
        assertEquals(List.of("error invalid_file No downloaded file was provided."),
                app.run("snapstat/files deleteDownloadedFile uri=\t"));
    }

    @Test
    public void shareAndOpenStartAChooserForTheDownload() throws Exception {
        String uri = download("report.csv", "a,b");
        // The send intent carries the uri as its stream and the given mime type, and the chooser
        // start is recorded before the ok answer.
        assertEquals(List.of("started android.intent.action.SEND type=text/csv data=null stream=" + uri, "ok null"),
                app.run("snapstat/files shareDownloadedFile mimeType=text/csv uri=" + uri));
        assertEquals(List.of("started android.intent.action.VIEW type=text/csv data=" + uri + " stream=null", "ok null"),
                app.run("snapstat/files openDownloadedFile mimeType=text/csv uri=" + uri));
        // A bare path fails validation, so no chooser starts and only the error line is recorded.
        assertEquals(List.of(NOT_OURS), app.run("snapstat/files openDownloadedFile mimeType=text/csv uri=/a.csv"));
    }

    @Test
    public void readDownloadedBackupCopiesASnapstatBackupToTheCache() throws Exception {
        String uri = download("week.snapstat", "backup");
        String path = app.run("snapstat/backup readDownloadedBackup uri=" + uri).get(0).substring(3);
        assertArrayEquals("backup".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(path).toPath()));
        // The copy is written inside the cache directory.
        assertTrue(path.startsWith(app.activity.getCacheDir().getPath()));
        // A name without the .snapstat extension is refused even though its content is a valid
        // backup.
        assertEquals(List.of("error file_error Select a .snapstat backup file"),
                app.run("snapstat/backup readDownloadedBackup uri=" + download("week.zip", "backup")));
        assertEquals(List.of("error file_error The backup file is empty."),
                app.run("snapstat/backup readDownloadedBackup uri=" + download("empty.snapstat", "")));
        // Grows the stored file at media/1 to 536870913 bytes, one byte more than 512 × 1024 ×
        // 1024, so the next read of uri hits the size limit.
        try (RandomAccessFile stored = new RandomAccessFile(new File(app.activity.getFilesDir(), "media/1"), "rw")) {
            stored.setLength(536870913L);
        }
        assertEquals(List.of("error file_error The backup exceeds 512 MB. Export fewer sessions on the original phone."),
                app.run("snapstat/backup readDownloadedBackup uri=" + uri));
        assertEquals(List.of("error invalid_backup No backup was selected."),
                app.run("snapstat/backup readDownloadedBackup"));
        // Only the first, successful read left a cache copy; none of the failed reads left one
        // behind.
        assertEquals(1, app.activity.getCacheDir().list((dir, name) -> name.startsWith("snapstat_selected_")).length);
    }

    @Test
    public void pickSessionBackupCopiesThePickedBackupOrAnswersNullWhenCancelled() throws Exception {
        String uri = download("week.snapstat", "backup");
        // Opening the picker records an OPEN_DOCUMENT intent for any type and gives no answer
        // until a result arrives.
        assertEquals(List.of("started android.intent.action.OPEN_DOCUMENT type=*/* data=null stream=null"),
                app.run("snapstat/backup pickSessionBackup"));
        // A second open while the picker is showing is refused.
        assertEquals(List.of("error picker_busy The backup picker is already open."),
                app.run("snapstat/backup pickSessionBackup"));
        // Feeding the downloaded uri back as the picked result answers with the cache path of the
        // copy.
        String path = app.run("result " + uri).get(0).substring(3);
        assertEquals("backup", Files.readString(new File(path).toPath()));
        app.run("snapstat/backup pickSessionBackup");
        // An empty result, as when the picker is cancelled, answers null and lets the picker open
        // again.
        assertEquals(List.of("ok null"), app.run("result"));
        app.run("snapstat/backup pickSessionBackup");
        assertEquals(List.of("error file_error Choose a backup using the phone's file picker."),
                app.run("result file:///sdcard/week.snapstat"));
    }
}
