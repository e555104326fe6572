package com.google.android.gms.tasks;

import android.app.Activity;

/** Stand-in for Play services' activity-scoped listeners: none is called after the activity is destroyed. */
public final class ListenerRegistry {
    private final Activity activity;

    private ListenerRegistry(Activity activity) {
        this.activity = activity;
    }

    public static ListenerRegistry of(Activity activity) {
        return new ListenerRegistry(activity);
    }

    public void register(CallbackListener listener) {
        listener.activity = activity;
    }
}
