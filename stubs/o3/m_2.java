package o3;

import java.util.Collections;
import java.util.List;

/** Stand-in for Kotlin's empty list. */
public final class m_2 {
    public static final List d = Collections.emptyList();

    private m_2() {
    }
}
