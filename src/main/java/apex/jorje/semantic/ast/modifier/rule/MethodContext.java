/*
 * Wraps one method symbol with its source file and error collector so a ContextRule can validate
 * it. accept dispatches to the rule's method overload, and getMethodInfo exposes the symbol that
 * rules inspect. The defining type and modifiers are read from the method on each call rather than
 * stored.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class MethodContext implements Context {
    private final ErrorCollector errors;
    private final Element element;
    private final MethodInfo method;
    private final SourceFile source;

    public MethodContext(SourceFile source, ErrorCollector errors, MethodInfo method) {
        this.source = source;
        this.errors = errors;
        this.method = method;
        // Constructors and ordinary methods share this class; the element kind is fixed once, at
        // construction, from isConstructor.
        this.element = method.isConstructor() ? Element.CONSTRUCTOR : Element.METHOD;
    }

    @Override
    public TypeInfo getDefiningType() {
        return method.getDefiningType();
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public Modifiers getModifiers() {
        return method.getModifiers();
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

    public MethodInfo getMethodInfo() {
        return method;
    }
}
