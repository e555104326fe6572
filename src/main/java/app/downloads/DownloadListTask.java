/*
 * Queries the MediaStore downloads collection for rows owned by this package, under the app's
 * download directory and no longer pending, sorted by _id. Each row becomes a map whose uri is
 * rebuilt from the collection and the row id, next to the name, mime type and size read from the
 * same cursor.
 */
package app.downloads;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.util.BackgroundTask;

import com.example.tally2.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists this app's finished files in its download folder, each as a map with uri, name, mimeType
 * and size.
 */
public final class DownloadListTask implements BackgroundTask {
    public final MainActivity activity;

    public DownloadListTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        String[] columns = {"_id", "_display_name", "mime_type", "_size"};
        List<Map<String, Object>> files = new ArrayList<>();
        // The two selection arguments fill the placeholders in order: package name first, then
        // relative path.
        try (Cursor cursor = activity.getContentResolver().query(collection, columns,
                "owner_package_name = ? AND relative_path = ? AND is_pending = 0",
                new String[]{activity.getPackageName(), MainActivity.downloadDirectory()}, "_id")) {
            // A null cursor, which a content resolver may return, ends with an empty list instead
            // of an exception.
            while (cursor != null && cursor.moveToNext()) {
                Map<String, Object> file = new HashMap<>();
                // Column indexes follow the columns array: 0 is _id, so id 5 gives the collection
                // uri ending in /5.
                file.put("uri", ContentUris.withAppendedId(collection, cursor.getLong(0)).toString());
                file.put("name", cursor.getString(1));
                file.put("mimeType", cursor.getString(2));
                file.put("size", cursor.getLong(3));
                files.add(file);
            }
        }
        return files;
    }
}
