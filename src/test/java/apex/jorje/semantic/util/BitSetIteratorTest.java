/*
 * Checks that BitSetIterator yields the indices of set bits in ascending order, whatever order
 * they were set in, and yields nothing for an empty BitSet.
 */
package apex.jorje.semantic.util;

import static org.junit.Assert.assertEquals;

import com.google.common.base.Joiner;

import org.junit.Test;

import java.util.BitSet;

public class BitSetIteratorTest {
    @Test
    public void setBitsInAscendingOrder() {
        BitSet bits = new BitSet();
        bits.set(7);
        bits.set(0);
        // Index 64 lies beyond the first 64 bits, so iteration must carry on past them.
        bits.set(64);
        assertEquals("0,7,64", Joiner.on(",").join(new BitSetIterator(bits)));
        assertEquals("", Joiner.on(",").join(new BitSetIterator(new BitSet())));
    }
}
