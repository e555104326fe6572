package platform;

import com.example.tally2.ScanProcessingService;

/**
 * Fires when page processing has run for its full time and stops the service.
 */
public final class TimeoutRunnable implements Runnable {
    public final ScanProcessingService service;

    public TimeoutRunnable(ScanProcessingService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // This runs once when posted and ends the service with the reason timeout.
        service.stopWithReason("timeout");
    }
}
