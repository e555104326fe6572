package contract;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for AndroidX's activity-result contracts: kind 2 asks one permission, kind 3 starts an
 * Intent for a result, kind 4 starts an IntentSender request for a result.
 */
public final class ActivityContract {
    public final int kind;

    public ActivityContract(int kind) {
        this.kind = kind;
    }

    public void launch(Activity activity, Object input, int requestCode) {
        switch (kind) {
            case 2:
                activity.requestPermissions(new String[]{(String) input}, requestCode);
                return;
            case 3:
                activity.startActivityForResult((Intent) input, requestCode);
                return;
            default:
                d.j_2 request = (d.j_2) input;
                try {
                    activity.startIntentSenderForResult(request.intentSender, requestCode, request.fillInIntent,
                            request.flagsMask, request.flagsValues, 0);
                } catch (IntentSender.SendIntentException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
        }
    }
}
