/*
 * Foreground service that keeps page processing running while it shows a progress notification. It
 * shares three static fields with MainActivity: instance; a start callback, answered once with
 * null on success or with an error message; and a stop listener that receives why processing
 * ended. The stopped flag lets the service itself report at most one stop reason, and a
 * main-looper handler arms a five-hour timeout that onDestroy cancels.
 */
package com.example.tally2;

import platform.TimeoutRunnable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import callbacks.ScanStopListener;

public final class ScanProcessingService extends Service {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PowerManager.WakeLock wakeLock;
    public boolean stopped;
    public final TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this);
    // Five hours.
    private final long PROCESSING_TIMEOUT_MILLIS = 18000000L;
    public static final int NOTIFICATION_ID = 301;
    public static ScanProcessingService instance;
    public static ScanStopListener startCallback;
    public static ScanStopListener stopListener;
    
    public ScanProcessingService() {
        super();
    }
    
    /**
     * With total 10 and progress 3 the text reads "text · 3 of 10" and the bar shows 3 of 10; a
     * progress of 12 is clamped to 10, and a negative one to 0.
     */
    public final Notification buildNotification(String text, int progress, int total, boolean showProgress) {
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification brings back MainActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and above.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String contentText = total > 0 && showProgress ? text + " \u00b7 " + progress + " of " + total : text;
        Notification.Builder builder = new Notification.Builder(this, "snapstat_page_processing")
                .setSmallIcon(R.drawable.ic_scan_notification).setContentTitle("SnapStat").setContentText(contentText)
                .setSubText("Remove SnapStat from Recents to stop").setContentIntent(contentIntent).setOngoing(true)
                .setOnlyAlertOnce(true).setCategory("progress").setVisibility(Notification.VISIBILITY_PRIVATE);
        // A negative total is treated as a maximum of 0 for clamping.
        int max;
        if (total < 0) {
            max = 0;
        } else {
            max = total;
        }
        if (max >= 0) {
            if (progress < 0) {
                progress = 0;
            } else if (progress > max) {
                progress = max;
            }
            // Without a known total the bar is shown as indeterminate.
            return builder.setProgress(total, progress, showProgress && total == 0).build();
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum 0.");
    }
    
    /**
     * Only the first stop reports its reason: task removal, for example, delivers "task_removed",
     * and the later onDestroy finds stopped set and skips "service_stopped".
     */
    public final void stopWithReason(String reason) {
        if (!stopped) {
            ScanStopListener listener = stopListener;
            if (listener != null) {
                listener.deliver(reason);
            }
        }
        stopped = true;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        // Published so MainActivity can mark this service stopped during its own teardown.
        instance = this;
        NotificationManager manager = getSystemService(NotificationManager.class);
        // A low-importance channel. Recreating an existing channel with the
        // same ID is allowed.
        NotificationChannel channel = new NotificationChannel("snapstat_page_processing", "Page checking",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Progress while SnapStat checks captured survey pages.");
        manager.createNotificationChannel(channel);
        // Armed once per service instance; onDestroy removes it so it cannot fire for a destroyed
        // service.
        handler.postDelayed(timeoutRunnable, PROCESSING_TIMEOUT_MILLIS);
    }
    
    @Override
    public final void onDestroy() {
        if (!stopped) {
            ScanStopListener listener = stopListener;
            if (listener != null) {
                listener.deliver("service_stopped");
            }
        }
        ScanStopListener callback = startCallback;
        if (callback != null) {
            callback.deliver("Page processing was stopped.");
        }
        startCallback = null;
        stopped = true;
        handler.removeCallbacks(timeoutRunnable);
        // A lock that was never set, or is already released, is skipped.
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        wakeLock = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
        // Cleared only if it still points here, so a newer instance that already exists is not
        // erased.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
    
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a service that is already stopped, stops again with "closed" rather
        // than going foreground.
        if (intent != null && !stopped) {
            try {
                String label = intent.getStringExtra("label");
                String text = label == null ? "Preparing scanner" : label;
                // On API 35 and above the foreground type is media processing; below that it is data sync.
                startForeground(NOTIFICATION_ID, buildNotification(text, 0, intent.getIntExtra("total", 0), true),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                                ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROCESSING : ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                // The start callback gets null to signal success, then is cleared so it is
                // answered only once.
                ScanStopListener callback = startCallback;
                if (callback != null) {
                    callback.deliver(null);
                }
                startCallback = null;
                // Not sticky, so the system does not recreate the service after it is killed.
                return START_NOT_STICKY;
            } catch (RuntimeException e) {
                // startForeground can throw, for example when the system refuses a foreground
                // start from the background; the waiting caller gets the message, and the service
                // stops as "unavailable".
                ScanStopListener callback = startCallback;
                if (callback != null) {
                    String message = e.getMessage();
                    callback.deliver(message == null ? "Could not start page processing." : message);
                }
                startCallback = null;
                stopWithReason("unavailable");
                return START_NOT_STICKY;
            }
        }
        stopWithReason("closed");
        return START_NOT_STICKY;
    }
    
    @Override
    public final void onTaskRemoved(Intent intent) {
        // Removing the app from Recents ends processing, as the notification's subtext says.
        stopWithReason("task_removed");
        super.onTaskRemoved(intent);
    }

    @Override
    public final void onTimeout(int startId, int foregroundServiceType) {
        // Called by the system when the time limit for this foreground service type runs out; the
        // service must stop promptly.
        stopWithReason("timeout");
    }
}
