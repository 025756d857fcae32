package app.callback;

import functions.TypedFunction;

/**
 * Adds no members; only fixes the result type of TypedFunction.
 */
public interface Producer<R> extends TypedFunction<R> {
}
