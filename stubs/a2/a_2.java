package a2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for Kotlin's stream copy. */
public final class a_2 {
    private a_2() {
    }

    public static long h(InputStream input, OutputStream output) throws IOException {
        return input.transferTo(output);
    }
}
