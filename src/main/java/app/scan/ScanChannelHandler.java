/*
 * Dispatches Flutter method-channel calls and activity results for scanning, backup picking,
 * downloaded files and gallery saving, choosing its behaviour from the kind number fixed at
 * construction. Each call either answers its Result at once, hands it to a background task through
 * MainActivity.runInBackground or a new thread, or parks it on a MainActivity field (pendingStart,
 * pendingCallback, scanCallback) until a launched activity returns. onActivityResult then reads
 * and clears the matching field before resuming work, which is why each field is set before its
 * launcher fires. The shared destroyed flag on the activity lets start, update and scan results
 * see that processing was stopped.
 */
package app.scan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.downloads.DownloadListTask;
import app.progress.ProgressNotifier;

import com.example.tally2.MainActivity;
import com.example.tally2.ScanProcessingService;
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * kind selects the branch in both callbacks: 3 to 6 and any other value in onMethodCall; 0, 1 and
 * any other value in onActivityResult.
 */
public final class ScanChannelHandler implements ActivityResultCallback, MethodCallHandler {
    public final int kind;
    /**
     * The activity holds all the state shared between calls and results: launchers, pending
     * callbacks and the destroyed flag.
     */
    public final MainActivity activity;

    public ScanChannelHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, Result result) {
        // Kinds 3 to 6 and the default each handle one method channel; any unmatched method name
        // answers notImplemented().
        switch (kind) {
            case 3: {
                AtomicBoolean destroyed = activity.destroyed;
                String method = methodCall.method;
                switch (method) {
                    case "start": {
                        // Resetting destroyed at start makes update calls for this new run succeed
                        // again after an earlier stop.
                        destroyed.set(false);
                        PermissionThenStartTask startTask = new PermissionThenStartTask(activity, methodCall, result);
                        SharedPreferences preferences = activity.getSharedPreferences("scan_processing", Context.MODE_PRIVATE);
                        // On Android 13 and later, the notification permission is asked for only
                        // when the scan_processing preference has not yet recorded a request. The
                        // flag is written before the launch, so a denial is not asked again and
                        // later starts go straight to startTask.start().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                                        != PackageManager.PERMISSION_GRANTED
                                && !preferences.getBoolean("notification_requested", false)) {
                            preferences.edit().putBoolean("notification_requested", true).apply();
                            // The task is parked so that onActivityResult kind 0 can run it after
                            // the dialog closes, whether or not permission was granted.
                            activity.pendingStart = startTask;
                            ActivityResultLauncher launcher = activity.notificationPermissionLauncher;
                            if (launcher == null) {
                                // This throws when the launcher property was never assigned, so
                                // the next line is never reached.
                                Intrinsics.throwUninitializedPropertyAccessException("notificationPermissionLauncher");
                                throw null;
                            }
                            launcher.launch("android.permission.POST_NOTIFICATIONS");
                            return;
                        }
                        startTask.start();
                        return;
                    }
                    case "stop": {
                        // The static instance is null when no service is running, so the flag is
                        // set only on a live instance; the reply is success either way.
                        ScanProcessingService service = ScanProcessingService.instance;
                        if (service != null) {
                            service.stopped = true;
                        }
                        activity.stopService(new Intent(activity, ScanProcessingService.class));
                        result.success(null);
                        return;
                    }
                    case "update": {
                        // The caller gets processing_stopped once destroyed is set or when
                        // updateProgress returns false. Absent arguments default to the label
                        // "Checking pages", 0, 0 and working true. For example, {current: 3,
                        // total: 10} becomes updateProgress("Checking pages", 3, 10, true).
                        if (!destroyed.get()) {
                            String label = methodCall.argument("label");
                            if (label == null) {
                                label = "Checking pages";
                            }
                            // Numbers are read as Number so that either an Integer or a Long from
                            // the codec converts through intValue().
                            Number current = methodCall.argument("current");
                            int currentValue = current != null ? current.intValue() : 0;
                            Number total = methodCall.argument("total");
                            int totalValue = total != null ? total.intValue() : 0;
                            Boolean working = methodCall.argument("working");
                            if (ProgressNotifier.updateProgress(label, currentValue, totalValue,
                                    working != null ? working.booleanValue() : true)) {
                                result.success(null);
                                return;
                            }
                        }
                        result.error("processing_stopped", "Page checking was stopped.", null);
                        return;
                    }
                    default: {
                        break;
                    }
                }
                // Only the default case gets here, because every named method above returns first.
                result.notImplemented();
                return;
            }

            case 4: {
                String method = methodCall.method;
                if (method.equals("pickSessionBackup")) {
                    // Only one picker may be open at a time. pendingCallback stays non-null from
                    // launch until onActivityResult kind 1 takes it, and any second call in
                    // between gets picker_busy.
                    if (activity.pendingCallback != null) {
                        result.error("picker_busy", "The backup picker is already open.", null);
                    } else {
                        try {
                            // The Result is stored before the launch so the result handler can
                            // find it. The catch clears it again so a failed launch does not leave
                            // the picker marked busy.
                            activity.pendingCallback = result;
                            ActivityResultLauncher launcher = activity.backupPickerLauncher;
                            if (launcher == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("backupPickerLauncher");
                                throw null;
                            }
                            // OPEN_DOCUMENT with the OPENABLE category and any MIME type lets the
                            // user pick any file that can be opened as a stream, with read access
                            // granted on the returned URI.
                            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                            intent.addCategory("android.intent.category.OPENABLE");
                            intent.setType("*/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            launcher.launch(intent);
                        } catch (Exception ex) {
                            activity.pendingCallback = null;
                            result.error("picker_unavailable",
                                    "Could not open the phone's file picker. Please try again.", null);
                        }
                    }
                } else if (method.equals("readDownloadedBackup")) {
                    String uri = methodCall.argument("uri");
                    // Blank strings are rejected the same as null. UriTask gets mode 0 here, 1 in
                    // deleteDownloadedFile and 2 for a picked backup in onActivityResult.
                    if (uri != null && !StringsKt.isBlank(uri)) {
                        MainActivity.runInBackground(result, new UriTask(activity, uri, 0));
                    } else {
                        result.error("invalid_backup", "No backup was selected.", null);
                    }
                } else {
                    result.notImplemented();
                }
                return;
            }

            case 5: {
                String method = methodCall.method;
                switch (method) {
                    // shareDownloadedFile and openDownloadedFile break out of the switch into the
                    // shared uri and mimeType check after it; every other case returns inside the
                    // switch.
                    case "shareDownloadedFile":
                        break;
                    case "listDownloadedFiles":
                        MainActivity.runInBackground(result, new DownloadListTask(activity));
                        return;
                    case "deleteDownloadedFile": {
                        String uri = methodCall.argument("uri");
                        if (uri != null && !StringsKt.isBlank(uri)) {
                            MainActivity.runInBackground(result, new UriTask(activity, uri, 1));
                            return;
                        }
                        result.error("invalid_file", "No downloaded file was provided.", null);
                        return;
                    }
                    case "openDownloadedFile":
                        break;
                    case "saveFileToDownloads": {
                        String path = methodCall.argument("path");
                        String filename = methodCall.argument("filename");
                        String mimeType = methodCall.argument("mimeType");
                        // All three arguments must be present and non-blank, otherwise no task
                        // starts and the caller gets invalid_file.
                        if (path != null && !StringsKt.isBlank(path) && filename != null && !StringsKt.isBlank(filename)
                                && mimeType != null && !StringsKt.isBlank(mimeType)) {
                            MainActivity.runInBackground(result,
                                    new SaveToDownloadsTask(activity, path, filename, mimeType));
                            return;
                        }
                        result.error("invalid_file", "No export file was provided.", null);
                        return;
                    }
                    default:
                        result.notImplemented();
                        return;
                }
                // shareDownloadedFile and openDownloadedFile
                String uri = methodCall.argument("uri");
                String mimeType = methodCall.argument("mimeType");
                if (uri != null && !StringsKt.isBlank(uri) && mimeType != null && !StringsKt.isBlank(mimeType)) {
                    // Unlike the other download actions, this one runs on a plain new thread, and
                    // the task receives the whole MethodCall along with the Result.
                    new Thread(new DownloadedFileActionTask(activity, uri, methodCall, result, mimeType)).start();
                } else {
                    result.error("invalid_file", "No downloaded file was provided.", null);
                }
                return;
            }

            case 6: {
                if (!methodCall.method.equals("scanDocument")) {
                    result.notImplemented();
                } else {
                    Boolean galleryImportAllowed = methodCall.argument("galleryImportAllowed");
                    // Both flags default to false when the caller omits them.
                    boolean allowed = galleryImportAllowed != null ? galleryImportAllowed.booleanValue() : false;
                    Boolean batch = methodCall.argument("batch");
                    // The Result is passed on unanswered, so this branch never replies itself.
                    activity.startDocumentScan(result, allowed, batch != null ? batch.booleanValue() : false);
                }
                return;
            }

            default: {
                if (!methodCall.method.equals("saveImageToGallery")) {
                    result.notImplemented();
                } else {
                    String path = methodCall.argument("path");
                    String filename = methodCall.argument("filename");
                    if (filename == null) {
                        filename = "snapstat_response.jpg";
                    }
                    // The MIME type comes from the source file's extension, while the Gallery
                    // display name comes from filename, which defaults when absent.
                    if (path != null && !StringsKt.isBlank(path)) {
                        try {
                            File file = new File(path);
                            if (!file.exists()) {
                                result.error("missing_file", "The image file does not exist.", null);
                                return;
                            }
                            String name = file.getName();
                            int dot = name.lastIndexOf('.');
                            // For example, "shot.PNG" has its last dot at 4, giving "png" and
                            // image/png. "scan" has no dot, giving "" and image/jpeg. Any
                            // extension other than png or webp also falls back to image/jpeg.
                            String extension = (dot != -1 ? name.substring(dot + 1, name.length()) : "")
                                    .toLowerCase(Locale.ROOT);
                            String mimeType = extension.equals("png") ? "image/png"
                                    : extension.equals("webp") ? "image/webp" : "image/jpeg";
                            ContentValues values = new ContentValues();
                            values.put("_display_name", filename);
                            values.put("mime_type", mimeType);
                            values.put("relative_path", "Pictures/SnapStat");
                            // is_pending 1 keeps the new MediaStore entry hidden from other apps
                            // while its bytes are written. relative_path puts it under the
                            // Pictures folder.
                            values.put("is_pending", Integer.valueOf(1));
                            ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
                            // insert returns null when no row could be created, and that is
                            // reported as save_failed.
                            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            if (uri == null) {
                                result.error("save_failed", "Could not create Gallery image.", null);
                                return;
                            }
                            OutputStream stream = contentResolver.openOutputStream(uri);
                            if (stream == null) {
                                result.error("save_failed", "Could not open Gallery image.", null);
                                return;
                            }
                            // Copy the file into the new Gallery entry, closing both streams on failure.
                            try {
                                FileInputStream input = new FileInputStream(file);
                                try {
                                    // Kotlin's copyTo moves the bytes in chunks of
                                    // DEFAULT_BUFFER_SIZE (8 KiB) until end of stream.
                                    ByteStreamsKt.copyTo(input, stream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                } catch (Throwable copyError) {
                                    CloseableKt.closeFinally(input, copyError);
                                    throw copyError;
                                }
                                input.close();
                            } catch (Throwable streamError) {
                                CloseableKt.closeFinally(stream, streamError);
                                throw streamError;
                            }
                            stream.close();
                            // values is cleared so the update changes only is_pending, setting it
                            // to 0 to publish the image. The reply is the content URI as a string.
                            values.clear();
                            values.put("is_pending", Integer.valueOf(0));
                            contentResolver.update(uri, values, null, null);
                            result.success(uri.toString());
                        } catch (Exception ex) {
                            // Any exception from the file, the streams or the resolver lands here.
                            // Its message, which may be null, goes into gallery_error.
                            result.error("gallery_error", ex.getMessage(), null);
                        }
                    } else {
                        result.error("missing_path", "No image path was provided.", null);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 0: {
                // The task is taken and cleared first so a later result cannot run it twice. It
                // runs whatever the permission answer was, unless the activity is being destroyed
                // or finishing.
                PermissionThenStartTask pending = activity.pendingStart;
                activity.pendingStart = null;
                if (!activity.isDestroyed() && !activity.isFinishing() && pending != null) {
                    pending.start();
                }
                return;
            }
            case 1: {
                ActivityResult activityResult = (ActivityResult) result;
                // Clearing pendingCallback before replying frees pickSessionBackup for the next
                // call. A cancelled pick, or one with no URI, answers success(null) rather than an
                // error.
                Result callback = activity.pendingCallback;
                activity.pendingCallback = null;
                if (callback != null) {
                    Intent intent = activityResult.getData();
                    Uri data = intent != null ? intent.getData() : null;
                    if (activityResult.getResultCode() == Activity.RESULT_OK && data != null) {
                        // The picked Uri object goes to UriTask mode 2 on a background thread,
                        // which then answers the stored callback.
                        MainActivity.runInBackground(callback, new UriTask(activity, data, 2));
                    } else {
                        callback.success(null);
                    }
                }
                return;
            }
            default: {
                ActivityResult activityResult = (ActivityResult) result;
                int resultCode = activityResult.getResultCode();
                Intent data = activityResult.getData();
                // Both scan fields are read and reset before any reply, so this path answers a
                // given scanCallback at most once.
                Result scanCallback = activity.scanCallback;
                boolean multiPage = activity.scanMultiPage;
                activity.scanCallback = null;
                activity.scanMultiPage = false;
                if (scanCallback != null) {
                    // A destroyed activity or a cancelled scanner both answer null, the same as no
                    // image, rather than an error.
                    if (activity.destroyed.get()) {
                        scanCallback.success(null);
                    } else if (resultCode != Activity.RESULT_OK) {
                        scanCallback.success(null);
                    } else {
                        try {
                            GmsDocumentScanningResult scanResult = GmsDocumentScanningResult.fromActivityResultIntent(data);
                            List<GmsDocumentScanningResult.Page> pages = scanResult != null ? scanResult.getPages() : null;
                            // A null result or a null page list is treated as empty and reported
                            // as scan_empty.
                            List list = pages == null ? CollectionsKt.emptyList() : pages;
                            if (list.isEmpty()) {
                                scanCallback.error("scan_empty", "Document scanner did not return an image.", null);
                            } else {
                                // Progress starts at 0 of the page count, for example 0 of 3 for a
                                // three-page scan, before any copying.
                                ProgressNotifier.updateProgress("Preparing captured pages", 0, list.size(), true);
                                // The current time becomes the batch id in the cache file names,
                                // which keeps copies from separate scans apart.
                                long currentTimeMillis = System.currentTimeMillis();
                                // Copying runs off the main thread. ScanPageCopier posts the final
                                // reply back to the main looper.
                                new Thread(new ScanPageCopier(list, activity, currentTimeMillis, scanCallback,
                                        multiPage)).start();
                            }
                        } catch (Exception ex) {
                            scanCallback.error("scan_result_error", ex.getMessage(), null);
                        }
                    }
                }
                return;
            }
        }
    }
}
