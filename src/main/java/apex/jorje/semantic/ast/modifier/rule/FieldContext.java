/*
 * Wraps one field, its source file and its error collector, and answers each Context query either
 * from the field or from the stored values.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Ties a field and its error sink to the rule that validates it. accept routes to
 * validate(FieldContext).
 */
public class FieldContext implements Context {
    private final ErrorCollector errors;
    private final FieldInfo field;
    private final SourceFile source;

    /**
     * Stores the arguments as given; nothing is checked here.
     */
    public FieldContext(SourceFile source, ErrorCollector errors, FieldInfo field) {
        this.source = source;
        this.errors = errors;
        this.field = field;
    }

    @Override
    public TypeInfo getDefiningType() {
        // Delegates to the field, so this is the type that declared it.
        return field.getDefiningType();
    }

    @Override
    public Element getElement() {
        return Element.FIELD;
    }

    @Override
    public Modifiers getModifiers() {
        return field.getModifiers();
    }

    @Override
    public ErrorCollector getErrors() {
        return errors;
    }

    @Override
    public SourceFile getSource() {
        return source;
    }

    @Override
    public void accept(ContextRule visitor) {
        // Picks the FieldContext overload, so a rule gets its field checks called.
        visitor.validate(this);
    }

    /**
     * Lets a field rule reach the field itself, beyond what the Context interface exposes.
     */
    public FieldInfo getFieldInfo() {
        return field;
    }
}
