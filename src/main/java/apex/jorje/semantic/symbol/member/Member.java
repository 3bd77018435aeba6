/*
 * Common view of a declared member: its name, source location, the type that declares it, and its
 * modifiers.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface Member {
    String getName();

    Loc getLoc();

    TypeInfo getDefiningType();

    Modifiers getModifiers();
}
