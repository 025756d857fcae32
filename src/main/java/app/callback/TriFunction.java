package app.callback;

import functions.TypedFunction;

/**
 * Adds no members; P1 to P3 appear in no declaration here.
 */
public interface TriFunction<P1, P2, P3, R> extends TypedFunction<R> {
}
