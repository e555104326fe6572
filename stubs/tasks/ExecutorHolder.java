package tasks;

import android.os.Handler;
import android.os.Looper;

import execution.Executor;

/** Stand-in for Play services' TaskExecutors: the main thread's executor. */
public final class ExecutorHolder {
    public static final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    };

    private ExecutorHolder() {
    }
}
