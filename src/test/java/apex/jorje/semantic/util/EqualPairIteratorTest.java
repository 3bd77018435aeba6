package apex.jorje.semantic.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class EqualPairIteratorTest {
    @Test
    public void pairsByPosition() {
        StringBuilder pairs = new StringBuilder();
        for (Pair<String, Integer> pair : EqualPairIterator.iterable(Arrays.asList("a", "b"), Arrays.asList(1, 2))) {
            pairs.append(pair.left).append(pair.right);
        }
        assertEquals("a1b2", pairs.toString());
    }

    @Test(expected = IllegalStateException.class)
    public void unequalLengthsFail() {
        List<Integer> right = Arrays.asList(1);
        for (Pair<String, Integer> pair : EqualPairIterator.iterable(Arrays.asList("a", "b"), right)) {
            assertEquals("a", pair.left);
        }
    }
}
