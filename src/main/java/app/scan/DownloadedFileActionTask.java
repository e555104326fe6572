/*
 * Runs validateMediaUri on the thread that runs this task, then posts the chooser launch to the
 * main looper. The callback gets success once the chooser has started, or a file_error from either
 * the validation or the intent step. Any method name other than shareDownloadedFile takes the
 * ACTION_VIEW branch.
 */
package app.scan;

import io.flutter.plugin.common.MethodCall;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.example.tally2.MainActivity;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Checks a downloaded file's uri off the main thread, then shares it (shareDownloadedFile) or
 * opens it (openDownloadedFile) through a chooser on the main looper.
 */
public final class DownloadedFileActionTask implements Runnable {
    public final MainActivity activity;
    public final String uri;
    public final MethodCall call;
    public final Result callback;
    public final String mimeType;

    public DownloadedFileActionTask(MainActivity activity, String uri, MethodCall call, Result callback, String mimeType) {
        this.activity = activity;
        this.uri = uri;
        this.call = call;
        this.callback = callback;
        this.mimeType = mimeType;
    }

    @Override
    public final void run() {
        // Binding the handler to the main looper makes every answer, success or error, reach the
        // callback on the main thread, whatever thread runs this task.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            Uri media = activity.validateMediaUri(uri);
            handler.post(() -> {
                try {
                    Intent intent;
                    if ("shareDownloadedFile".equals(call.method)) {
                        intent = new Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, media);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW).setDataAndType(media, mimeType);
                    }
                    // Without this grant the app picked in the chooser could not read the content
                    // uri it receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A RuntimeException from startActivity is caught below and answered as
                    // file_error rather than thrown on the main thread.
                    activity.startActivity(Intent.createChooser(intent, null));
                    callback.success(null);
                } catch (RuntimeException exception) {
                    reply(exception);
                }
            });
        } catch (RuntimeException exception) {
            handler.post(() -> reply(exception));
        }
    }

    /**
     * Falls back to the exception's simple class name when it has no message, so the error text is
     * never null.
     */
    private void reply(RuntimeException exception) {
        String message = exception.getMessage();
        callback.error("file_error", message == null ? exception.getClass().getSimpleName() : message, null);
    }
}
