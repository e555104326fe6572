package androidx.activity.result;

import android.app.Activity;

import androidx.activity.result.contract.ActivityResultContract;

/** Stand-in for AndroidX's ActivityResultLauncher: launches through its contract. */
public final class ActivityResultLauncher {
    private final Activity activity;
    private final ActivityResultContract contract;
    public final ActivityResultCallback callback;
    private final int requestCode;

    public ActivityResultLauncher(Activity activity, ActivityResultContract contract, ActivityResultCallback callback,
            int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public void launch(Object input) {
        contract.launch(activity, input, requestCode);
    }
}
