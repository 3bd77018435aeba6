/*
 * Lets declaration statements expose the declared type and its modifiers.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.TypeInfo;

interface DeclarationStatement {

    TypeInfo getType();
    Modifiers getModifiers();
}
