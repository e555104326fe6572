package app.scan;

import android.net.Uri;

import app.util.BackgroundTask;

import com.example.tally2.MainActivity;

/**
 * Background work on one media URI; kind 0 reads a downloaded backup, kind 1 deletes a downloaded
 * file, kind 2 reads a backup picked with the document picker.
 */
public final class UriTask implements BackgroundTask {
    public final MainActivity activity;
    public final Object uri;
    public final int kind;

    public UriTask(MainActivity activity, Object uri, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                // Downloaded uris arrive as strings and are validated first. A rejected uri
                // throws, and the call is answered with the error.
                return activity.copyBackupToCache(activity.validateMediaUri((String) uri));
            case 1: {
                Uri media = activity.validateMediaUri((String) uri);
                // True when a row was deleted.
                return activity.getContentResolver().delete(media, null, null) > 0;
            }
            default:
                // Any kind other than 0 or 1 lands here and expects a Uri object. It is read
                // without validateMediaUri.
                return activity.copyBackupToCache((Uri) uri);
        }
    }
}
