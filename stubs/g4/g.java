package g4;

/** Stand-in for Kotlin's string helpers. */
public final class g {
    private g() {
    }

    /** Whether the text is empty or only white space. */
    public static boolean J(CharSequence text) {
        return text.toString().isBlank();
    }

    /** The index of the last '.', or -1. */
    public static int K(String text) {
        return text.lastIndexOf('.');
    }
}
