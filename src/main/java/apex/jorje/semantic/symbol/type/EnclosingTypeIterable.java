/*
 * Walks outward from a starting type through getEnclosingType, yielding the starting type first
 * and stopping when the enclosing type is null. The cursor is a field of the iterable rather than
 * of each iterator, so all iterators share it: once one walk has finished, a new iterator yields
 * nothing.
 */
package apex.jorje.semantic.symbol.type;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Helper class to implement Iterable to allow walking up the chain of TypeInfos from itself to top-level parent.
 */
public class EnclosingTypeIterable implements Iterable<TypeInfo> {
    /**
     * Shared cursor, advanced by every iterator this iterable creates.
     */
    private TypeInfo nextEnclosingType;

    public EnclosingTypeIterable(TypeInfo leafTypeInfo) {
        nextEnclosingType = leafTypeInfo;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            @Override
            public boolean hasNext() {
                return nextEnclosingType != null;
            }

            @Override
            public TypeInfo next() {
                if (nextEnclosingType == null) {
                    throw new NoSuchElementException();
                }
                final TypeInfo retVal = nextEnclosingType;
                // Advances before returning, so the type returned is already behind the cursor.
                nextEnclosingType = nextEnclosingType.getEnclosingType();
                return retVal;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Cannot remove items from " + EnclosingTypeIterable.class.getSimpleName());
            }
        };
    }
}
