/*
 * Gives the member or type whose visibility is being checked, with its namespace and modifiers,
 * plus a visitor to branch on field, method or type.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;

public interface Context {

    <T> T accept(ContextVisitor<T> visitor);

    Namespace getNamespace();

    Modifiers getModifiers();

    public interface ContextVisitor<T> {

        T visit(FieldContext context);

        T visit(MethodContext context);

        T visit(TypeContext context);
    }
}
