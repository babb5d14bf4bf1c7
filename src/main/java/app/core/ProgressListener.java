/*
 * Callback that takes three values and returns nothing.
 */
package app.core;

public interface ProgressListener<T, T1, T2> {
    void accept(final T a, final T1 b, final T2 c);
}
