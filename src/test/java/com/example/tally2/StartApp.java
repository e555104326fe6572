package com.example.tally2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.mlkit.vision.documentscanner.GmsDocumentScanner;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Robolectric hosts MainActivity as Android would, and each line of the file named by
 * -Dcommands plays the Dart side or the person at the phone (see README.md). The tests drive the
 * app through the same lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public MainActivity activity;
    private ActivityController<MainActivity> controller;
    private ServiceController<ScanProcessingService> service;
    private int startId;
    private final List<String[]> replies = new ArrayList<>();
    private ShadowActivity.PermissionsRequest permission;
    private ShadowActivity.IntentSenderRequest scanner;
    private int openRequest;
    private int pageLimit;
    private String notification = "none";

    @Test
    public void run() throws Exception {
        launch();
        for (String line : Files.readAllLines(Path.of(System.getProperty("commands")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                run(line).forEach(System.out::println);
            }
        }
    }

    /** Registers the media store stand-in and starts MainActivity. */
    public void launch() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs one line and returns what it prints. */
    public List<String> run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "allow":
            case "deny": {
                boolean allow = words[0].equals("allow");
                if (allow) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.requestedPermissions);
                }
                activity.onRequestPermissionsResult(permission.requestCode, permission.requestedPermissions,
                        new int[]{allow ? 0 : -1});
                break;
            }
            case "result": {
                Intent data = null;
                if (words.length > 1) {
                    int count = pageLimit > 0 ? Math.min(pageLimit, words.length - 1) : words.length - 1;
                    data = new Intent().setData(Uri.parse(words[1]));
                    data.setClipData(ClipData.newRawUri(null, data.getData()));
                    for (int i = 2; i <= count; i++) {
                        data.getClipData().addItem(new ClipData.Item(Uri.parse(words[i])));
                    }
                }
                shadowOf(activity).callOnActivityResult(openRequest, data == null ? 0 : -1, data);
                break;
            }
            case "later":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(Long.parseLong(words[1])));
                break;
            case "swipe":
                if (service != null) {
                    service.get().onTaskRemoved(new Intent(activity, MainActivity.class));
                }
                break;
            case "close":
                controller.pause().stop().destroy();
                break;
            default: {
                Map<String, Object> arguments = new HashMap<>();
                for (String word : Arrays.copyOfRange(words, 2, words.length)) {
                    String value = word.substring(word.indexOf('=') + 1);
                    arguments.put(word.substring(0, word.indexOf('=')), value.equals("true") || value.equals("false")
                            ? (Object) Boolean.valueOf(value) : value.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(value) : value);
                }
                String[] reply = new String[1];
                replies.add(reply);
                activity.flutterEngine.dartExecutor.binaryMessenger.send(words[0], new MethodCall(words[1], arguments), new Result() {
                    @Override
                    public void success(Object value) {
                        reply[0] = "ok " + value;
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply[0] = "error " + code + " " + message;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "not implemented";
                    }
                });
            }
        }
        return settle();
    }

    /** Does what the phone would, until the replies have come or the app's threads have ended. */
    private List<String> settle() throws InterruptedException {
        List<String> printed = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        Intent started;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                service = service == null ? Robolectric.buildService(ScanProcessingService.class, started).create()
                        : service.withIntent(started);
                service.startCommand(0, ++startId);
            }
            boolean stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null;
            if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
                service.destroy();
                service = null;
            }
            boolean working = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(thread -> thread.getName().startsWith("Thread-") && thread.isAlive());
            boolean answered = replies.stream().allMatch(reply -> reply[0] != null);
            if (shadowOf(Looper.getMainLooper()).isIdle() && (answered || !working) || System.currentTimeMillis() > end) {
                break;
            }
            Thread.sleep(10);
        }
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            Intent shown = started.hasExtra(Intent.EXTRA_INTENT) ? started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : started;
            printed.add("started " + shown.getAction() + " type=" + shown.getType() + " data=" + shown.getData()
                    + " stream=" + shown.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
            if (GmsDocumentScanner.ACTION_SCAN.equals(shown.getAction())) {
                pageLimit = shown.getIntExtra("pageLimit", 0);
            }
        }
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        if (forResult != null) {
            openRequest = forResult.requestCode;
        }
        if (shadowOf(activity).getLastIntentSenderRequest() != scanner) {
            scanner = shadowOf(activity).getLastIntentSenderRequest();
            openRequest = scanner.requestCode;
        }
        if (shadowOf(activity).getLastRequestedPermission() != permission) {
            permission = shadowOf(activity).getLastRequestedPermission();
            printed.add("asks " + String.join(" ", permission.requestedPermissions));
        }
        List<String> toDart = activity.flutterEngine.dartExecutor.binaryMessenger.sentToDart;
        toDart.forEach(call -> printed.add("to dart: " + call));
        toDart.clear();
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(ScanProcessingService.NOTIFICATION_ID);
        String text = shown == null ? "none" : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        if (!text.equals(notification)) {
            notification = text;
            printed.add("notification: " + text);
        }
        replies.removeIf(reply -> reply[0] != null && printed.add(reply[0]));
        return printed;
    }
}
