/*
 * Flutter host activity that bridges Dart to native features. It opens method channels for scan
 * processing, backup, files, the document scanner and the media store, and routes each of them,
 * along with three activity-result launchers, to a ScanChannelHandler told apart only by an int
 * code. Scans start through ML Kit and answer a pending Flutter Result; backups are copied from a
 * content URI into the cache with name and size checks; media URIs pass only for this app's
 * finished downloads. Static listeners on ScanProcessingService link the activity to the
 * foreground service until onDestroy cuts them.
 */
package com.example.tally2;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.scan.PermissionThenStartTask;
import app.scan.ScanChannelHandler;
import app.scan.ScannerLaunchAction;
import app.scan.ScannerStartFailureListener;
import app.scan.StartScanRunnable;
import app.util.BackgroundTask;

import async.BackgroundRunnable;
import async.CallbackAdapter;

import com.google.mlkit.vision.documentscanner.GmsDocumentScanner;
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import callbacks.ScanStopListener;

import com.google.android.gms.tasks.CallbackListener;
import com.google.android.gms.tasks.ListenerRegistry;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.TaskImpl;
import com.google.android.gms.tasks.TaskListeners;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterFragmentActivity
{
    /**
     * Result of the scan awaiting a reply; while it is non-null, startDocumentScan refuses to
     * start another scan.
     */
    public Result scanCallback;
    public boolean scanMultiPage;
    /**
     * Set as soon as a launch begins, before any callback exists; it is reset here only when
     * startup throws.
     */
    public boolean scanInProgress;
    public ActivityResultLauncher scannerLauncher;
    public ActivityResultLauncher backupPickerLauncher;
    public Result pendingCallback;
    public ActivityResultLauncher notificationPermissionLauncher;
    public PermissionThenStartTask pendingStart;
    /**
     * Stored so onDestroy can detach its handler.
     */
    public MethodChannel scanChannel;
    public final String logTag = "SnapStatScanner";
    public final String documentScannerChannel = "snapstat/document_scanner";
    public final String mediaStoreChannel = "snapstat/media_store";
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    
    public MainActivity() {
        super();
    }

    /**
     * Relative path of the download folder, Download/SnapStat/ with a trailing slash;
     * validateMediaUri compares it exactly with the media store's relative_path, so the slash
     * matters.
     */
    public static String downloadDirectory() {
        return Environment.DIRECTORY_DOWNLOADS + "/SnapStat/";
    }

    /**
     * Each call starts a new thread, with no pool or limit.
     */
    public static void runInBackground(Result result, BackgroundTask task) {
        new Thread(new BackgroundRunnable(task, result)).start();
    }
    
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        DartExecutor dartExecutor = flutterEngine.dartExecutor;
        FlutterFragment fragment = flutterFragment;
        // The fragment field may still be null here, so the fragment is looked up by its tag.
        if (fragment == null) {
            fragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag("flutter_fragment");
        }
        // Plugins are registered here unless the host already supplied the engine.
        if (fragment == null || !fragment.delegate.isFlutterEngineFromHost) {
            GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
        }
        BinaryMessenger messenger = dartExecutor.binaryMessenger;
        MethodChannel channel = scanChannel = new MethodChannel(messenger, "snapstat/scan_processing");
        // Published on the service's static field so the service can report stop reasons to this
        // activity; onDestroy clears it again.
        ScanProcessingService.stopListener = new ScanStopListener(2, this);
        // The handlers differ only by their int code: 3 to 7 here, and 0 to 2 for the launchers in
        // onCreate.
        channel.setMethodCallHandler(new ScanChannelHandler(this, 3));
        new MethodChannel(messenger, "snapstat/backup").setMethodCallHandler(new ScanChannelHandler(this, 4));
        new MethodChannel(messenger, "snapstat/files").setMethodCallHandler(new ScanChannelHandler(this, 5));
        new MethodChannel(messenger, documentScannerChannel).setMethodCallHandler(new ScanChannelHandler(this, 6));
        new MethodChannel(messenger, mediaStoreChannel).setMethodCallHandler(new ScanChannelHandler(this, 7));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Registered in onCreate because registerForActivityResult must run before the activity is
        // started.
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ScanChannelHandler(this, 0));
        backupPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ScanChannelHandler(this, 1));
        scannerLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ScanChannelHandler(this, 2));
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        destroyed.set(true);
        pendingStart = null;
        // The scan-processing side hears "activity_closed", and a caller still waiting on the
        // service start gets the stop message.
        ScanStopListener stopListener = ScanProcessingService.stopListener;
        if (stopListener != null) {
            stopListener.deliver("activity_closed");
        }
        ScanStopListener startCallback = ScanProcessingService.startCallback;
        if (startCallback != null) {
            startCallback.deliver("Page processing was stopped.");
        }
        ScanProcessingService.startCallback = null;
        ScanProcessingService service = ScanProcessingService.instance;
        if (service != null) {
            // With stopped already set, the service's stopWithReason and onDestroy skip their own
            // reasons, so "activity_closed" is the only reason reported.
            service.stopped = true;
        }
        stopService(new Intent(this, ScanProcessingService.class));
        // Cleared only after the service was told to stop, so the static field no longer keeps
        // this activity reachable.
        ScanProcessingService.stopListener = null;
        MethodChannel channel = scanChannel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        scanChannel = null;
        super.onDestroy();
    }

    /**
     * Copies a picked backup into a new temp file in the cache directory and returns its absolute
     * path. Checked exceptions also reach the caller unchanged, through sneakyThrow.
     */
    public final String copyBackupToCache(Uri uri) {
        try {
            // Only content URIs are copied; any other scheme is refused with the picker message.
            if (Intrinsics.areEqual(uri.getScheme(), "content")) {
                try (Cursor cursor = getContentResolver()
                        .query(uri, new String[]{"_display_name", "_size"}, null, null, null)) {
                    // With no cursor or no row, the metadata checks are skipped and only the byte
                    // count below guards the copy.
                    if (cursor != null && cursor.moveToFirst()) {
                        String name = cursor.getString(0);
                        // The test is case-insensitive with a fixed locale, so backup.SNAPSTAT
                        // passes.
                        if (name == null || !name.toLowerCase(Locale.US).endsWith(".snapstat")) {
                            throw new IllegalArgumentException("Select a .snapstat backup file");
                        }
                        // 536870912 bytes = 512 MB
                        if (!cursor.isNull(1) && cursor.getLong(1) > 536870912L) {
                            throw new IllegalArgumentException("The backup exceeds 512 MB. Export fewer sessions on the original phone.");
                        }
                    }
                }
                File file = File.createTempFile("snapstat_selected_backup_", ".snapstat", getCacheDir());
                try {
                    InputStream input = getContentResolver().openInputStream(uri);
                    if (input == null) {
                        throw new FileNotFoundException("Could not read this backup. Download the complete file to the phone and try again.");
                    }
                    try (InputStream source = input; FileOutputStream output = new FileOutputStream(file)) {
                        // Counted per 64 KB chunk: exactly 512 MB is 8192 full chunks and passes,
                        // while an 8193rd chunk brings the total to 536936448 and fails before it
                        // is written.
                        byte[] buffer = new byte[65536];
                        long total = 0L;
                        while (true) {
                            int read = source.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            total += read;
                            if (total > 536870912L) {
                                throw new IllegalArgumentException("The backup exceeds 512 MB. Export fewer sessions on the original phone.");
                            }
                            output.write(buffer, 0, read);
                        }
                        // A stream that ends at once leaves total at 0.
                        if (total <= 0L) {
                            throw new IllegalArgumentException("The backup file is empty.");
                        }
                    }
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    file.delete();
                    throw e;
                }
            }
            throw new IllegalArgumentException("Choose a backup using the phone's file picker.");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts a string URI only for a media-store row that is owned by this app, sits in the
     * SnapStat download folder and is no longer pending. A wrong scheme or authority gets one
     * message, and a missing or failing row gets another.
     */
    public final Uri validateMediaUri(String value) {
        Uri uri = Uri.parse(value);
        if (Intrinsics.areEqual(uri.getScheme(), "content") && Intrinsics.areEqual(uri.getAuthority(), "media")) {
            String[] columns = {"owner_package_name", "relative_path", "is_pending"};
            boolean valid = false;
            // The file must belong to this app, sit in its download folder and be fully written.
            try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null)) {
                // Intrinsics.areEqual is null-safe, so a null column value fails the check instead
                // of throwing.
                if (cursor != null && cursor.moveToFirst()
                        && Intrinsics.areEqual(cursor.getString(0), getPackageName())
                        && Intrinsics.areEqual(cursor.getString(1), downloadDirectory())
                        && cursor.getInt(2) == 0) {
                    valid = true;
                }
            }
            if (valid) {
                return uri;
            }
            throw new IllegalArgumentException("This file was moved or deleted from phone storage.");
        } else {
            throw new IllegalArgumentException("This is not a SnapStat download.");
        }
    }

    public final void startDocumentScan(Result result, boolean galleryImport, boolean multiPage) {
        // Calls from other threads are re-posted to the main looper with the same arguments, so
        // the checks and launch below run only on the main thread.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            new Handler(Looper.getMainLooper()).post(new StartScanRunnable(this, result, galleryImport, multiPage));
            return;
        }
        // Only one scan runs at a time: a waiting callback or the in-progress flag yields
        // scan_in_progress.
        if (scanCallback == null && !scanInProgress) {
            try {
                scanInProgress = true;
                GmsDocumentScannerOptions.Builder builder = new GmsDocumentScannerOptions.Builder()
                        .setGalleryImportAllowed(galleryImport).setResultFormats(GmsDocumentScannerOptions.RESULT_FORMAT_JPEG)
                        .setScannerMode(GmsDocumentScannerOptions.SCANNER_MODE_FULL);
                // Single-page scans cap the scanner at one page.
                if (!multiPage) {
                    builder.setPageLimit(1);
                }
                GmsDocumentScannerOptions options = builder.build();
                GmsDocumentScanner client = GmsDocumentScanning.getClient(options);
                Task startScanIntent = client.getStartScanIntent(this);
                ScannerLaunchAction launchAction = new ScannerLaunchAction(this, result, multiPage);
                CallbackAdapter successListener = new CallbackAdapter(launchAction);
                TaskImpl task = (TaskImpl) startScanIntent;
                TaskListeners listeners = task.listeners;
                Executor mainThread = TaskExecutors.MAIN_THREAD;
                // Both listeners run on the main-thread executor and are registered against this
                // activity.
                CallbackListener onSuccess = new CallbackListener(mainThread, successListener);
                listeners.add(onSuccess);
                ListenerRegistry.of(this).register(onSuccess);
                task.notifyIfComplete();
                ScannerStartFailureListener failureListener = new ScannerStartFailureListener(this, result);
                CallbackListener onFailure = new CallbackListener(mainThread, failureListener);
                listeners.add(onFailure);
                ListenerRegistry.of(this).register(onFailure);
                task.notifyIfComplete();
                return;
            } catch (Throwable e) {
                // Reset so a later call can retry; a null message falls back to the exception's
                // simple class name.
                scanInProgress = false;
                Log.e(logTag, "Document scanner start exception", e);
                String message = e.getMessage();
                result.error("scan_start_exception", message == null ? e.getClass().getSimpleName() : message, null);
                return;
            }
        }
        result.error("scan_in_progress", "A document scan is already running.", null);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
