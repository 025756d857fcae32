/*
 * Adds no members and only sets R as Function's result type.
 */
package app.callback;

import kotlin.Function;

public interface TriFunction<P1, P2, P3, R> extends Function<R> {
}
