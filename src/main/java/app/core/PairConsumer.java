/*
 * Callback that takes two values and returns nothing.
 */
package app.core;

public interface PairConsumer<T, T1> {
    void accept(final T a, final T1 b);
}
