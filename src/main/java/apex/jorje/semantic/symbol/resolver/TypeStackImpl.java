/*
 * Keeps the type context in a deque whose head is the type pushed most recently, so current()
 * reads the head and enclosing() reads the tail.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Queues;

import java.util.Deque;

public class TypeStackImpl<T extends TypeInfo> implements TypeStack<T> {

    private final Deque<T> currentTypes;

    public TypeStackImpl() {

        this.currentTypes = Queues.newArrayDeque();
    }

    @Override
    public void push(T typeInfo) {
        // Only a top-level type and one inner type may be on the stack; because the size limit is
        // an assertion, it is enforced only when assertions are enabled.
        assert currentTypes.size() < 2 : "Apex only allows one level of inner types.";
        currentTypes.push(typeInfo);
    }

    @Override
    public T pop() {
        return currentTypes.pop();
    }

    @Override
    public T current() {
        assert !currentTypes.isEmpty() : "No type context.";
        return currentTypes.peek();
    }

    @Override
    public T enclosing() {
        assert !currentTypes.isEmpty() : "No type context.";
        // The tail is the first type pushed, so with a single entry enclosing() and current()
        // return the same type.
        return currentTypes.peekLast();
    }

    @Override
    public int size() {
        return currentTypes.size();
    }

    @Override
    public boolean isEmpty() {
        return currentTypes.isEmpty();
    }
}
