package com.example.tally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageProcessingTest {
    private static final String CHANNEL = "snapstat/scan_processing ";
    private static final String ASKED = "asks android.permission.POST_NOTIFICATIONS";
    private final StartApp app = new StartApp();

    @Before
    public void launch() throws Exception {
        app.launch();
    }

    private void start() throws Exception {
        app.run(CHANNEL + "start label=Checking");
        app.run("allow");
    }

    private Notification notification() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(ScanProcessingService.NOTIFICATION_ID);
    }

    @Test
    public void startAsksForNotificationsOnceAndStartsAfterEitherAnswer() throws Exception {
        assertTrue(app.run(CHANNEL + "start total=4").contains(ASKED));
        assertEquals(List.of("notification: Preparing scanner · 0 of 4", "ok null"), app.run("deny"));
        app.run(CHANNEL + "stop");
        assertEquals(List.of("notification: Again", "ok null"), app.run(CHANNEL + "start label=Again"));
    }

    @Test
    public void updateShowsTheCountsAndABarInTheNotification() throws Exception {
        start();
        assertEquals(List.of("notification: Checking · 3 of 10", "ok null"),
                app.run(CHANNEL + "update label=Checking current=3 total=10"));
        assertEquals(3, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        app.run(CHANNEL + "update current=15 total=10");
        assertEquals(10, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(List.of("notification: Checking pages", "ok null"), app.run(CHANNEL + "update"));
        assertTrue(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        app.run(CHANNEL + "update working=false");
        assertFalse(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
    }

    @Test
    public void stopSendsNoReasonAndUpdatesAnswerStoppedUntilTheNextStart() throws Exception {
        start();
        assertEquals(List.of("notification: none", "ok null"), app.run(CHANNEL + "stop"));
        assertNull(ScanProcessingService.instance);
        assertEquals(List.of("error processing_stopped Page checking was stopped."), app.run(CHANNEL + "update"));
        app.run(CHANNEL + "start");
        assertEquals(List.of("notification: Checking pages", "ok null"), app.run(CHANNEL + "update"));
    }

    @Test
    public void eachStopReasonGoesOnceToTheDartSide() throws Exception {
        start();
        assertEquals(List.of("to dart: snapstat/scan_processing processingStopped timeout", "notification: none"),
                app.run("later 5"));
        assertEquals(List.of("error processing_stopped Page checking was stopped."), app.run(CHANNEL + "update"));
        app.run(CHANNEL + "start");
        assertTrue(app.run("swipe").contains("to dart: snapstat/scan_processing processingStopped task_removed"));
        app.run(CHANNEL + "start");
        ScanProcessingService.instance.onStartCommand(null, 0, 9);
        assertTrue(app.run("later 0").contains("to dart: snapstat/scan_processing processingStopped closed"));
        app.run(CHANNEL + "start");
        shadowOf(ScanProcessingService.instance).setThrowInStartForeground(new IllegalStateException("Not now"));
        assertEquals(List.of("to dart: snapstat/scan_processing processingStopped unavailable", "notification: none",
                "error processing_unavailable Not now"), app.run(CHANNEL + "start"));
        app.run(CHANNEL + "start");
        assertEquals(List.of("to dart: snapstat/scan_processing processingStopped activity_closed",
                "notification: none"), app.run("close"));
        assertNull(ScanProcessingService.instance);
    }
}
