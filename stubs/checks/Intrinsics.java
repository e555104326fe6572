package checks;

/** Stand-in for the Kotlin runtime's Intrinsics, written on the JDK. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
