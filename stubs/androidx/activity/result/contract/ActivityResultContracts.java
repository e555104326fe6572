package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import androidx.activity.result.IntentSenderRequest;

/**
 * Stand-in for AndroidX's activity-result contracts: asking one permission, starting an Intent for a
 * result, and starting an IntentSender request for a result.
 */
public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    public static final class RequestPermission extends ActivityResultContract {
        @Override
        public void launch(Activity activity, Object input, int requestCode) {
            activity.requestPermissions(new String[]{(String) input}, requestCode);
        }
    }

    public static final class StartActivityForResult extends ActivityResultContract {
        @Override
        public void launch(Activity activity, Object input, int requestCode) {
            activity.startActivityForResult((Intent) input, requestCode);
        }
    }

    public static final class StartIntentSenderForResult extends ActivityResultContract {
        @Override
        public void launch(Activity activity, Object input, int requestCode) {
            IntentSenderRequest request = (IntentSenderRequest) input;
            try {
                activity.startIntentSenderForResult(request.intentSender, requestCode, request.fillInIntent,
                        request.flagsMask, request.flagsValues, 0);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
