/*
 * Context around a field for visibility checks. Its namespace comes from the field's defining type
 * rather than the field itself. getFieldInfo exposes the field so that the test-visible check can
 * also look at that defining type's annotations.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;

public class FieldContext implements Context {
    private final FieldInfo field;

    public FieldContext(FieldInfo field) {
        this.field = field;
    }

    @Override
    public <T> T accept(ContextVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Namespace getNamespace() {
        return field.getDefiningType().getNamespace();
    }

    @Override
    public Modifiers getModifiers() {
        return field.getModifiers();
    }

    public FieldInfo getFieldInfo() {
        return field;
    }
}
