/*
 * Hands out local variable slots for a method: add always takes a fresh slot, while get reuses the
 * slot most recently released with clear before taking a fresh one.
 */
package apex.jorje.semantic.ast.context;

import com.google.common.collect.Queues;

import java.util.Deque;

public class LocalVariables {
    private final Deque<Integer> freeTemporaryVariables = Queues.newArrayDeque();
    private int position = 0;

    public int add() {
        return position++;
    }

    public int get() {
        return freeTemporaryVariables.isEmpty() ? add() : freeTemporaryVariables.pop();
    }

    public void clear(int position) {
        freeTemporaryVariables.push(position);
    }
}
