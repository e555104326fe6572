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
 * Runs once the scanner hands back an IntentSender; it stores the sink and gallery flag so the
 * activity result can find them.
 */
public final class ScannerLaunchAction implements Function1 {
    public final MainActivity activity;
    public final Result callback;
    public final boolean galleryImportAllowed;

    public ScannerLaunchAction(MainActivity mainActivity, Result methodResultSink, boolean bl) {
        this.activity = mainActivity;
        this.callback = methodResultSink;
        this.galleryImportAllowed = bl;
    }

    @Override
    public final Object invoke(Object object) {
        IntentSender intentSender = (IntentSender) object;
        MainActivity object2 = this.activity;
        // scanInProgress is cleared as soon as the launch is attempted, whether or not it
        // succeeds.
        object2.scanInProgress = false;
        Result pending = object2.scanCallback = this.callback;
        object2.pendingFlag = this.galleryImportAllowed;
        try {
            ActivityResultLauncher launcher = object2.scannerLauncher;
            if (launcher == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scannerLauncher");
                throw null;
            }
            launcher.launch(new IntentSenderRequest(intentSender, null, 0, 0));
        } catch (RuntimeException ex) {
            object2.scanCallback = null;
            object2.pendingFlag = false;
            object2.scanInProgress = false;
            String message = ex.getMessage();
            // The exception class name stands in when there is no message.
            pending.error("scan_launch_failed", message == null ? ex.getClass().getSimpleName() : message, null);
        }
        return Unit.INSTANCE;
    }
}
