/*
 * Creates LazyInitializer instances of three kinds: a double-checked one that runs an Initializer
 * once, a noop wrapper around a value computed in advance, and a list created lazily by the first
 * kind.
 */
package apex.jorje.semantic.util;

import com.google.common.collect.Lists;

import java.util.List;

public final class LazyInitializerFactory {
    private LazyInitializerFactory() {
    }

    /**
     * The initializer runs on the first get(). Many of these are shared static constants, so the
     * first call is synchronized and later calls read the published value.
     */
    public static <T> LazyInitializer<T> create(final LazyInitializer.Initializer<T> initializer) {
        return new LazyInitializer<T>() {
            private volatile boolean initialized;
            // Not volatile: it is written before the volatile flag and read after it, so a thread
            // that sees initialized as true also sees the value.
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        // Checked again inside the lock so that two threads that both passed the
                        // first test still run init only once.
                        if (!initialized) {
                            value = initializer.init();
                            initialized = true;
                        }
                    }
                }
                // If init throws, initialized stays false, so the next get() calls init again.
                return value;
            }
        };
    }

    /**
     * Wraps a value that is already computed.
     */
    public static <T> LazyInitializer<T> noop(final T value) {
        return new LazyInitializer<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }

    /**
     * A mutable list, created on the first get().
     */
    public static <E> LazyInitializer<List<E>> createLazyList() {
        return create(new LazyInitializer.Initializer<List<E>>() {
            @Override
            public List<E> init() {
                // Created once, after which every get() returns the same instance, so changes to
                // the list persist.
                return Lists.newArrayList();
            }
        });
    }
}
