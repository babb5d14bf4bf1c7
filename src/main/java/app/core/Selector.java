/*
 * Function that maps two arguments to a result.
 */
package app.core;

public interface Selector<T, T1, T2> {
    T apply(final T1 a, final T2 b);
}
