package apex.jorje.semantic.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks two sequences of equal length in step, giving one pair per position. A length mismatch
 * is a caller's error and throws IllegalStateException when the shorter side runs out.
 */
public class EqualPairIterator<L, R> implements Iterator<Pair<L, R>> {
    private final Iterator<L> left;
    private final Iterator<R> right;

    private EqualPairIterator(Iterator<L> left, Iterator<R> right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Iterable<Pair<L, R>> iterable(final Iterable<L> left, final Iterable<R> right) {
        return new Iterable<Pair<L, R>>() {
            @Override
            public Iterator<Pair<L, R>> iterator() {
                return new EqualPairIterator<>(left.iterator(), right.iterator());
            }
        };
    }

    @Override
    public boolean hasNext() {
        boolean hasLeft = left.hasNext();
        if (hasLeft != right.hasNext()) {
            throw new IllegalStateException("sequences of unequal length");
        }
        return hasLeft;
    }

    @Override
    public Pair<L, R> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Pair<>(left.next(), right.next());
    }
}
