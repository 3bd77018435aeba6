/*
 * Declares a deferred value and, nested inside it, the callback that computes that value when
 * first needed.
 */
package apex.jorje.semantic.util;

/**
 * A value computed on the first get() and returned unchanged by every later call.
 */
public interface LazyInitializer<T> {
    T get();

    /**
     * Computes the value. It is called at most once per LazyInitializer.
     */
    interface Initializer<T> {
        T init();
    }
}
