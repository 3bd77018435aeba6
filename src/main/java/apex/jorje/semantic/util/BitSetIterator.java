/*
 * Keeps the next set index one step ahead by using nextSetBit; -1 means the iteration is done.
 */
package apex.jorje.semantic.util;

import java.util.BitSet;
import java.util.Iterator;

/**
 * The indices of the set bits, in ascending order.
 */
public class BitSetIterator implements Iterator<Integer> {
    private final BitSet bitSet;
    private int next;

    public BitSetIterator(BitSet bitSet) {
        this.bitSet = bitSet;
        this.next = bitSet.nextSetBit(0);
    }

    @Override
    public boolean hasNext() {
        return next >= 0;
    }

    @Override
    public Integer next() {
        int current = next;
        // With bits 2 and 5 set, the first call returns 2 and next becomes 5; the second returns 5
        // and next becomes -1.
        next = bitSet.nextSetBit(current + 1);
        return current;
    }
}
