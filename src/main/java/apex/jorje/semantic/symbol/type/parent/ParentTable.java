/*
 * Exposes a type's direct supertype, its direct and inherited interfaces, and whether resolve has
 * filled them in.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Set;

public interface ParentTable {
    TypeInfo superType();

    Set<TypeInfo> interfaces();

    Set<TypeInfo> allInterfaces();

    ParentTable resolve(TypeInfo superType, Set<TypeInfo> interfaces);

    boolean isResolved();

}
