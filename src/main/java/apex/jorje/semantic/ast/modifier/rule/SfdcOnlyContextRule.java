/*
 * Context rule that checks only types: method and field contexts pass with no checks. For a type
 * context, it reports each field of the defining type that is marked global, with one error per
 * field at that field's location.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.services.I18nSupport;

public class SfdcOnlyContextRule implements ContextRule {
    public static final SfdcOnlyContextRule INSTANCE = new SfdcOnlyContextRule();

    private SfdcOnlyContextRule() {
    }

    public void validate(MethodContext context) {
    }

    public void validate(FieldContext field) {
    }

    public void validate(TypeContext context) {
        for (FieldInfo field : context.getDefiningType().fields().all()) {
            if (field.getModifiers().has(ModifierTypeInfo.GLOBAL)) {
                context.getErrors().add(new SemanticException(
                        field.getLoc(),
                        I18nSupport.getString("sfdc.only.cannot.have.global.fields")
                ));
            }
        }
    }
}
