/*
 * Builds a new unmodifiable list that puts one element in front of the elements of another list.
 */
package apex.jorje.semantic.util;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    /**
     * first followed by the elements of rest.
     */
    public static <T> List<T> concat(T first, List<T> rest) {
        // Guava's ImmutableList rejects nulls, so a null first, or a null element in rest, throws
        // NullPointerException. An empty rest gives a one-element list.
        return ImmutableList.<T>builder().add(first).addAll(rest).build();
    }
}
