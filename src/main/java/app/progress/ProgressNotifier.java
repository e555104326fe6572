package app.progress;

import android.app.NotificationManager;

import com.example.tally2.ScanProcessingService;

/**
 * Shows page processing progress in the service's notification.
 */
public final class ProgressNotifier {
    private ProgressNotifier() {
    }

    /** False when no service runs or it has stopped; the caller then stops its work. */
    public static boolean updateProgress(String label, int current, int total, boolean working) {
        ScanProcessingService service = ScanProcessingService.instance;
        if (service == null || service.stopped) {
            return false;
        }
        // This always posts under the service's one notification id, so each update replaces the
        // last one instead of adding another.
        service.getSystemService(NotificationManager.class).notify(ScanProcessingService.NOTIFICATION_ID,
                service.buildNotification(label, current, total, working));
        return true;
    }
}
