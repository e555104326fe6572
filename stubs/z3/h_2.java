package z3;

/** Stand-in for a Kotlin runtime helper: access to a lateinit property that was never set. */
public final class h_2 {
    private h_2() {
    }

    public static void c(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
