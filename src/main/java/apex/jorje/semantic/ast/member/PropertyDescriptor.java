/*
 * Exposes two accessor lookups, one for each direction, for code that reads or assigns a property.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * The accessor methods through which a property is read and written.
 */
public interface PropertyDescriptor {
    MethodInfo getGetter();

    MethodInfo getSetter();
}
