/*
 * Adapts a type declaration to the Context interface so modifier rules can check it. The
 * constructor maps the type's unit kind onto an Element once, and the getters hand back the
 * source, the error collector, the type and that type's modifiers. accept is the double-dispatch
 * step that calls the rule's validate overload for a type context.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class TypeContext implements Context {
    private final TypeInfo type;
    private final ErrorCollector errors;
    private final Element element;
    private final SourceFile source;

    public TypeContext(SourceFile source, ErrorCollector errors, TypeInfo type) {
        this.source = source;
        this.errors = errors;
        this.type = type;
        // Anonymous types are checked as classes; any other unit kind has no Element and makes
        // construction fail with UnreachableCodeException.
        switch (type.getUnitType()) {
            case CLASS:
                element = Element.CLASS;
                break;
            case INTERFACE:
                element = Element.INTERFACE;
                break;
            case ENUM:
                element = Element.ENUM;
                break;
            case ANONYMOUS:
                element = Element.CLASS;
                break;
            default:
                throw new UnreachableCodeException();
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return type;
    }

    @Override
    public Element getElement() {
        return this.element;
    }

    @Override
    public Modifiers getModifiers() {
        return type.getModifiers();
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
        visitor.validate(this);
    }
}
