package a0;

import java.util.Map;

/** Stand-in for Flutter's MethodCall: a method name and its named arguments. */
public final class p_2 {
    public final String e;
    private final Map<String, Object> arguments;

    public p_2(String method, Map<String, Object> arguments) {
        this.e = method;
        this.arguments = arguments;
    }

    /** The argument under the key, or null. */
    public Object y(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
