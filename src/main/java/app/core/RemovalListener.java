/*
 * Callback that takes one value and returns nothing.
 */
package app.core;

public interface RemovalListener<T> {
    void accept(final T a);
}
