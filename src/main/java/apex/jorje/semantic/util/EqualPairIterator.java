/*
 * Pairs the elements of two iterables by position. Each iterator() call starts fresh iterators on
 * both sides, so the returned Iterable can be looped over more than once.
 */
package apex.jorje.semantic.util;

import java.util.Iterator;

/**
 * Walks two sequences of equal length in step, giving one pair per position.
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
        // Only the left side decides the length, which relies on the equal-length rule.
        return left.hasNext();
    }

    @Override
    public Pair<L, R> next() {
        return new Pair<>(left.next(), right.next());
    }
}
