package app.scan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import app.util.BackgroundTask;

import com.example.tally2.MainActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;

/**
 * Copies an exported file into the app's download folder, the way saveImageToGallery copies into
 * the Gallery, and answers the new entry's uri.
 */
public final class SaveToDownloadsTask implements BackgroundTask {
    public final MainActivity activity;
    public final String path;
    public final String filename;
    public final String mimeType;

    public SaveToDownloadsTask(MainActivity activity, String path, String filename, String mimeType) {
        this.activity = activity;
        this.path = path;
        this.filename = filename;
        this.mimeType = mimeType;
    }

    @Override
    public final Object call() throws Exception {
        ContentValues values = new ContentValues();
        values.put("_display_name", filename);
        values.put("mime_type", mimeType);
        // Entries go under the same relative path that the listing query filters on.
        values.put("relative_path", MainActivity.downloadDirectory());
        // Pending until the copy finishes, so the file is not listed half written.
        values.put("is_pending", Integer.valueOf(1));
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri;
        // The source is opened first, so a missing file leaves no entry behind.
        try (InputStream input = new FileInputStream(path)) {
            uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            // If the insert returns null, no row exists and the source stream is still closed.
            if (uri == null) {
                throw new IllegalStateException("Could not create the download.");
            }
            // If the copy throws, the entry stays pending and the listing never shows it.
            try (OutputStream output = contentResolver.openOutputStream(uri)) {
                if (output == null) {
                    throw new IllegalStateException("Could not open the download.");
                }
                ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
            }
        }
        // Only is_pending is sent in the update, so the name, type and path stay as they were
        // inserted.
        values.clear();
        values.put("is_pending", Integer.valueOf(0));
        contentResolver.update(uri, values, null, null);
        // The answer is the content uri as a string, in the same form that the listing returns.
        return uri.toString();
    }
}
