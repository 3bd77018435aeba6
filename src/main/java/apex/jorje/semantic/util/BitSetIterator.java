package apex.jorje.semantic.util;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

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
        if (next < 0) {
            throw new NoSuchElementException();
        }
        int current = next;
        next = current == Integer.MAX_VALUE ? -1 : bitSet.nextSetBit(current + 1);
        return current;
    }
}
