/*
 * Checks that LazyInitializerFactory does not run the initializer until the first get and then
 * returns that same result without running it again.
 */
package apex.jorje.semantic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LazyInitializerFactoryTest {
    @Test
    public void computesOnceOnFirstGet() {
        // A one-element array lets the anonymous class count calls, because it can only capture a
        // final local, not reassign it.
        final int[] calls = {0};
        LazyInitializer<Object> lazy = LazyInitializerFactory.create(new LazyInitializer.Initializer<Object>() {
            @Override
            public Object init() {
                calls[0]++;
                return new Object();
            }
        });

        // Creating the lazy value does not call init.
        assertEquals(0, calls[0]);
        Object first = lazy.get();
        assertSame(first, lazy.get());
        assertEquals(1, calls[0]);
    }
}
