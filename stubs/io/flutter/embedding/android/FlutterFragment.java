package io.flutter.embedding.android;

import android.app.Fragment;

/** Stand-in for Flutter's fragment that hosts the Dart side. */
public class FlutterFragment extends Fragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        public boolean isFlutterEngineFromHost;
    }
}
