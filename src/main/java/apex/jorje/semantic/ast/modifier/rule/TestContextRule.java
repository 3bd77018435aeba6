/*
 * Context rule for test declarations. A method context gets one error if the method declares any
 * parameters, a type context passes unchecked, and a field context throws
 * UnreachableCodeException.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.services.I18nSupport;

public class TestContextRule implements ContextRule {
    public static final TestContextRule INSTANCE = new TestContextRule();

    private TestContextRule() {
    }

    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        if (!method.getParameters().isEmpty()) {
            context.getErrors().add(new SemanticException(
                    method.getLoc(), I18nSupport.getString("test.method.cannot.have.params")));
        }
    }

    /**
     * Throwing instead of returning means a field that reaches this rule fails loudly rather than
     * passing unchecked.
     */
    public void validate(FieldContext field) {
        throw new UnreachableCodeException();
    }

    public void validate(TypeContext context) {
    }
}
