/*
 * Context around a type for visibility checks. The type reports its own namespace and modifiers
 * directly instead of going through a defining type, as the field and method contexts do.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class TypeContext implements Context {
    private final TypeInfo type;

    public TypeContext(TypeInfo type) {
        this.type = type;
    }

    @Override
    public <T> T accept(ContextVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Namespace getNamespace() {
        return type.getNamespace();
    }

    @Override
    public Modifiers getModifiers() {
        return type.getModifiers();
    }
}
