package o3;

import java.util.Collection;

/** Stand-in for Kotlin's collection helpers. */
public final class g {
    private g() {
    }

    /** The size of an Iterable, or 10 when it is not a Collection. */
    public static int J(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }
}
