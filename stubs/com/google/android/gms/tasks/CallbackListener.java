package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

/** Stand-in for Play services' success and failure listeners, run on their executor. */
public final class CallbackListener {
    private final Executor executor;
    private OnSuccessListener onSuccess;
    private OnFailureListener onFailure;
    Activity activity;

    public CallbackListener(Executor executor, OnSuccessListener onSuccess) {
        this.executor = executor;
        this.onSuccess = onSuccess;
    }

    public CallbackListener(Executor executor, OnFailureListener onFailure) {
        this.executor = executor;
        this.onFailure = onFailure;
    }

    void onComplete(TaskImpl task) {
        executor.execute(() -> {
            // A listener registered for an activity is not called once that activity is destroyed.
            if (activity != null && activity.isDestroyed()) {
                return;
            }
            if (task.exception == null) {
                if (onSuccess != null) {
                    onSuccess.onSuccess(task.result);
                }
            } else if (onFailure != null) {
                onFailure.onFailure(task.exception);
            }
        });
    }
}
