/*
 * Double-dispatch callback for the two collection kinds, list and set, returning a caller-chosen
 * T.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.CollectionTypeInfo;

public interface CollectionTypeInfoVisitor<T> {

    T visit(CollectionTypeInfo.ListTypeInfo type);

    T visit(CollectionTypeInfo.SetTypeInfo type);
}
