package app.reply;

import com.example.tally2.MainActivity;

import io.flutter.plugin.common.MethodChannel.Result;

/**
 * Answers a scan whose pages could not be prepared with one scan_result_error on the main looper.
 */
public final class ScanErrorReply implements Runnable {
    public final MainActivity activity;
    public final Result callback;
    public final Exception exception;

    /**
     * The exception must not be null, because run reads its message.
     */
    public ScanErrorReply(MainActivity activity, Result callback, Exception exception) {
        this.activity = activity;
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // The call is answered once, as an error with no details.
        String message = exception.getMessage();
        // The exception class name stands in when there is no message.
        callback.error("scan_result_error", message == null ? exception.getClass().getSimpleName() : message, null);
    }
}
