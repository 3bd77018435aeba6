/*
 * Declares a stack of type contexts that exposes the innermost type and its enclosing type.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;

public interface TypeStack<T extends TypeInfo> {

    void push(T typeInfo);

    T pop();

    T current();

    T enclosing();

    int size();

    boolean isEmpty();
}
