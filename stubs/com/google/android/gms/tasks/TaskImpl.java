package com.google.android.gms.tasks;

/** Stand-in for Play services' Task implementation: completes once and tells its listeners. */
public final class TaskImpl extends Task {
    public final TaskListeners listeners = new TaskListeners();
    private boolean complete;
    Object result;
    Exception exception;

    public static TaskImpl completed(Object result, Exception exception) {
        TaskImpl task = new TaskImpl();
        task.result = result;
        task.exception = exception;
        task.complete = true;
        return task;
    }

    /** Hands the outcome to each listener waiting, once, if the task has completed. */
    public void notifyIfComplete() {
        if (complete) {
            listeners.flush(this);
        }
    }
}
