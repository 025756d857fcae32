package app.callback;

import kotlin.Function;

/**
 * Adds no members; only fixes the result type of Function.
 */
public interface Producer<R> extends Function<R> {
}
