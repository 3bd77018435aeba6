/*
 * A common view of things that can be loaded or stored: a type, plus visitor dispatch so callers
 * can act on each kind of variable.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A field, local or peeled list element that an expression can load or store.
 */
public interface Variable extends Member {
    TypeInfo getType();

    <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context);
}
