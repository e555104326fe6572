package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for Android's media store, a system provider that Robolectric lacks: authority "media",
 * the collections content://media/external/images/media and content://media/external/downloads
 * and their items, rows in SQLite and each item's bytes in a file of its own. The start and the
 * tests register it.
 */
public final class MediaStoreProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT NOT NULL,"
                        + " _display_name TEXT, mime_type TEXT, relative_path TEXT,"
                        + " is_pending INTEGER NOT NULL DEFAULT 0, owner_package_name TEXT, _size INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private File file(long id) {
        File dir = new File(getContext().getFilesDir(), "media");
        dir.mkdirs();
        return new File(dir, Long.toString(id));
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    /** The collection's rows, or the one item's row, and the caller's own condition. */
    private static String where(Uri uri, String selection) {
        String where = isItem(uri) ? "collection = ? AND _id = ?" : "collection = ?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String collection = uri.getPathSegments().get(1);
        String[] own = isItem(uri) ? new String[]{collection, uri.getLastPathSegment()} : new String[]{collection};
        return selectionArgs == null ? own : DatabaseUtils.appendSelectionArgs(own, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("collection", uri.getPathSegments().get(1));
        String path = row.getAsString("relative_path");
        if (path != null && !path.endsWith("/")) {
            row.put("relative_path", path + "/");
        }
        if (!row.containsKey("owner_package_name")) {
            String caller = getCallingPackage();
            row.put("owner_package_name", caller != null ? caller : getContext().getPackageName());
        }
        row.put("_size", 0);
        long id = helper.getWritableDatabase().insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // _size is the stored file's length, read again at every query.
        try (Cursor ids = db.query("files", new String[]{"_id"}, where(uri, selection), args(uri, selectionArgs),
                null, null, null)) {
            while (ids.moveToNext()) {
                ContentValues size = new ContentValues();
                size.put("_size", file(ids.getLong(0)).length());
                db.update("files", size, "_id = ?", new String[]{ids.getString(0)});
            }
        }
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor ids = db.query("files", new String[]{"_id"}, where(uri, selection), args(uri, selectionArgs),
                null, null, null)) {
            while (ids.moveToNext()) {
                file(ids.getLong(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the row's existence is checked. Android's media store also checks that the caller
        // owns the item or holds permission to reach it.
        try (Cursor row = query(uri, new String[]{"_id"}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException("No media item " + uri);
            }
        }
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // A collection URI gives its first row's MIME type here, or null when the collection is
        // empty. Android answers a collection URI with a directory type.
        try (Cursor row = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
