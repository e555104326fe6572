package androidx.lifecycle;

/** Stand-in for Kotlin runtime helpers that reject an argument. */
public final class p0_2 {
    private p0_2() {
    }

    public static void f(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void m(String before, int value, String after) {
        throw new IllegalArgumentException(before + value + after);
    }
}
