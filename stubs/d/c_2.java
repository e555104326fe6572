package d;

import android.app.Activity;

import contract.ActivityContract;

/** Stand-in for AndroidX's ActivityResultLauncher: launches through its contract. */
public final class c_2 {
    private final Activity activity;
    private final ActivityContract contract;
    public final b_2 callback;
    private final int requestCode;

    public c_2(Activity activity, ActivityContract contract, b_2 callback, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public void a(Object input) {
        contract.launch(activity, input, requestCode);
    }
}
