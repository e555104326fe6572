package com.google.android.gms.tasks;

import java.util.ArrayDeque;

/** Stand-in for Play services' listener queue: each listener is told once. */
public final class TaskListeners {
    private final ArrayDeque<CallbackListener> waiting = new ArrayDeque<>();

    public void add(CallbackListener listener) {
        waiting.add(listener);
    }

    void flush(TaskImpl task) {
        CallbackListener listener;
        while ((listener = waiting.poll()) != null) {
            listener.onComplete(task);
        }
    }
}
