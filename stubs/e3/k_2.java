package e3;

import a0.p_2;

/** Stand-in for Flutter's MethodChannel.MethodCallHandler. */
public interface k_2 {
    void b(p_2 call, d3.k_2 result);
}
