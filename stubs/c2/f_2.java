package c2;

import java.io.Closeable;

/** Stand-in for Kotlin's closeFinally: closes, keeping the first error. */
public final class f_2 {
    private f_2() {
    }

    public static void f(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
