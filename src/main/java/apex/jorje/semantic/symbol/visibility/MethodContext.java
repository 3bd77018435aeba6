/*
 * Context around a method for visibility checks. accept dispatches to the MethodContext overload,
 * the namespace is taken from the method's defining type, and the modifiers are the method's own.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

public class MethodContext implements Context {
    private final MethodInfo method;

    public MethodContext(MethodInfo method) {
        this.method = method;
    }

    @Override
    public <T> T accept(ContextVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Namespace getNamespace() {
        return method.getDefiningType().getNamespace();
    }

    @Override
    public Modifiers getModifiers() {
        return method.getModifiers();
    }
}
