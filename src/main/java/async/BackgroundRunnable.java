package async;

import android.os.Handler;
import android.os.Looper;

import app.util.BackgroundTask;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Runs a task on the current (background) thread and answers the sink on the main looper: the
 * value on success, or an error whose message is the exception's.
 */
public final class BackgroundRunnable implements Runnable {
    public final BackgroundTask task;
    public final Result callback;

    public BackgroundRunnable(BackgroundTask task, Result callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The handler is bound to the main looper, so the answer is posted there whichever thread
        // runs this.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // Exactly one answer is posted: success with the value, or file_error.
            Object value = task.call();
            handler.post(() -> callback.success(value));
        } catch (Exception exception) {
            String message = exception.getMessage();
            // The exception class name stands in when there is no message.
            String text = message == null ? exception.getClass().getSimpleName() : message;
            handler.post(() -> callback.error("file_error", text, null));
        }
    }
}
