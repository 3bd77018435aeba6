/*
 * Context rule for TestSetup methods: the method must return void and take no parameters. Field
 * and type contexts throw UnreachableCodeException, since neither is expected to reach this rule.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.services.I18nSupport;

public class TestSetupContextRule implements ContextRule {
    public static final TestSetupContextRule INSTANCE = new TestSetupContextRule();

    private TestSetupContextRule() {
    }

    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // The return-type check and the parameter check are independent, so a method that returns
        // a value and takes parameters gets two errors.
        if (!method.getReturnType().equals(ApexTypeInfo.VOID)) {
            context.getErrors().add(new SemanticException(method.getLoc(),
                    I18nSupport.getString("test.setup.must.return.void")
            ));
        }

        if (!method.getParameters().isEmpty()) {
            context.getErrors().add(new SemanticException(method.getLoc(),
                    I18nSupport.getString("test.setup.cannot.have.params")
            ));
        }
    }

    public void validate(FieldContext field) {
        throw new UnreachableCodeException();
    }

    public void validate(TypeContext context) {
        throw new UnreachableCodeException();
    }
}
