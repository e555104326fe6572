package androidx.activity.result.contract;

import android.app.Activity;

/** Stand-in for AndroidX's ActivityResultContract: how a launcher starts its request. */
public abstract class ActivityResultContract {
    public abstract void launch(Activity activity, Object input, int requestCode);
}
