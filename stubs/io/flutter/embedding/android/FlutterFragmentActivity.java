package io.flutter.embedding.android;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flutter's FragmentActivity host together with the AndroidX activity-result
 * registry: onCreate makes the fragment and engine and hands the engine to configureFlutterEngine;
 * each registered launcher gets its own request code, and results come back to its callback.
 */
public abstract class FlutterFragmentActivity extends Activity {
    public FlutterFragment flutterFragment;
    public FlutterEngine flutterEngine;
    private final List<ActivityResultLauncher> launchers = new ArrayList<>();

    public abstract void configureFlutterEngine(FlutterEngine flutterEngine);

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public ActivityResultLauncher registerForActivityResult(ActivityResultContract contract,
            ActivityResultCallback callback) {
        ActivityResultLauncher launcher = new ActivityResultLauncher(this, contract, callback, launchers.size() + 1);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterFragment = new FlutterFragment();
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the callback raw, as an ActivityResult, whatever the contract. AndroidX
        // instead passes the callback the output of the contract's parseResult.
        if (requestCode > 0 && requestCode <= launchers.size()) {
            launchers.get(requestCode - 1).callback.onActivityResult(new ActivityResult(resultCode, data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is passed on, as a Boolean. In AndroidX,
        // RequestMultiplePermissions gives a map of every permission instead.
        if (requestCode > 0 && requestCode <= launchers.size()) {
            launchers.get(requestCode - 1).callback
                    .onActivityResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
