/*
 * Launches the scanner's IntentSender through the activity's scannerLauncher, and onActivityResult
 * later reads and clears the fields stored beforehand. If the launch throws, those fields are
 * reset and the Result gets scan_launch_failed instead of waiting for an activity result.
 */
package app.scan;

import android.content.IntentSender;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.example.tally2.MainActivity;

import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs once the scanner hands back an IntentSender; it stores the sink and batch flag so the
 * activity result can find them.
 */
public final class ScannerLaunchAction implements Function1 {
    public final MainActivity activity;
    public final Result callback;
    public final boolean multiPage;

    public ScannerLaunchAction(MainActivity activity, Result callback, boolean multiPage) {
        this.activity = activity;
        this.callback = callback;
        this.multiPage = multiPage;
    }

    @Override
    public final Object invoke(Object result) {
        IntentSender intentSender = (IntentSender) result;
        activity.scanInProgress = false;
        // The fields are set before the launch so that a result delivered at any point after it
        // still finds them.
        activity.scanCallback = callback;
        activity.scanMultiPage = multiPage;
        try {
            ActivityResultLauncher launcher = activity.scannerLauncher;
            if (launcher == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scannerLauncher");
                throw null;
            }
            // The request carries no fill-in intent and zero flag mask and values, so the sender
            // is used as given.
            launcher.launch(new IntentSenderRequest(intentSender, null, 0, 0));
        } catch (RuntimeException ex) {
            activity.scanCallback = null;
            activity.scanMultiPage = false;
            activity.scanInProgress = false;
            String message = ex.getMessage();
            // When the exception has no message, its simple class name is sent instead.
            callback.error("scan_launch_failed", message == null ? ex.getClass().getSimpleName() : message, null);
        }
        // Unit is returned because this implements a Kotlin Function1.
        return Unit.INSTANCE;
    }
}
