package app.util;

import kotlin.Function;

/**
 * Marker type that only narrows Function; it adds no members of its own.
 */
public interface ResultCallback extends Function {}
