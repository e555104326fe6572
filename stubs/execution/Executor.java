package execution;

/** Stand-in for Play services' executor type. */
public interface Executor {
    void execute(Runnable runnable);
}
