package app.util;

/**
 * A function of one value; the scanner's success listener hands its result through it.
 */
public interface l_2 {
    Object f(Object object);
}
