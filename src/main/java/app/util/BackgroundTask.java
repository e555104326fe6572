package app.util;

/**
 * Work that runs off the main thread and either returns a value for the channel or throws.
 */
public interface BackgroundTask {
    /**
     * Under BackgroundRunnable, a thrown exception is answered as file_error.
     */
    Object call() throws Exception;
}
