package app.util;

import n3.a_2;

/**
 * Marker type that only narrows a_2; it adds no members of its own.
 */
public interface ResultCallback extends a_2 {}
