package d3;

/** Stand-in for Flutter's MethodChannel.Result: the one answer to a call. */
public interface k_2 {
    /** Success with a value. */
    void d(Object value);

    /** An error with a code, a message and details. */
    void a(String code, String message, Object details);

    /** The method is not implemented. */
    void b();
}
