/*
 * Context for a single method parameter. Modifiers come from the parameter while the defining type
 * comes from the enclosing method, so a reader sees both. The element kind is always PARAMETER.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class ParameterContext implements Context {
    private final ErrorCollector errors;
    private final Element element;
    private final SourceFile source;
    private final Parameter parameter;
    private final MethodInfo method;

    public ParameterContext(SourceFile source, ErrorCollector errors, Parameter parameter,
                            MethodInfo method) {
        this.method = method;
        this.source = source;
        this.errors = errors;
        this.parameter = parameter;
        this.element = Element.PARAMETER;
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
        return parameter.getModifiers();
    }

    @Override
    public ErrorCollector getErrors() {
        return errors;
    }

    @Override
    public SourceFile getSource() {
        return source;
    }

    /**
     * accept does not call the rule, so no ContextRule validate overload runs for a parameter
     * through this path; the getters still return the wrapped values when read directly.
     */
    @Override
    public void accept(ContextRule visitor) {
        // do nothing
    }
}
