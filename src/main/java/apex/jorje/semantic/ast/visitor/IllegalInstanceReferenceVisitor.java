/*
 * Reports references to instance members where only static members are allowed, marking each
 * offending node invalid in the ValidationScope. Method calls and variable loads are flagged when
 * their reference context is NONE and the target is not static, with local variables exempt, and
 * every this or super variable is flagged outright. Each flagged visit returns false, while every
 * other node gets true from defaultVisit.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableLoadExpression;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.services.I18nSupport;

public class IllegalInstanceReferenceVisitor extends AstVisitor<ValidationScope> {

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(MethodCallExpression node, ValidationScope scope) {
        // A call passes if its context is anything other than NONE or if the method is static.
        if (node.getReferenceExpression().getContext() == IdentifierContext.NONE && !node.getMethod().getModifiers().has(ModifierTypeInfo.STATIC)) {
            scope.markInvalid(node, I18nSupport.getString("illegal.instance.method.reference.in.constructor", node.getMethod()));
            return false;
        }
        return true;
    }

    @Override
    public boolean visit(VariableLoadExpression node, ValidationScope scope) {
        // Only a LocalInfo answers true; every other variable kind falls to _default and counts as
        // non-local.
        boolean isLocal = node.getVariable().accept(new VariableVisitor.Default<Boolean>() {
            @Override
            public Boolean _default(Variable info, VariableVisitor.Context context) {
                return false;
            }

            @Override
            public Boolean visit(LocalInfo info, VariableVisitor.Context context) {
                return true;
            }
        }, VariableVisitor.Context.NONE);

        // All three conditions must hold to flag the load, so a local variable, a context other
        // than NONE, or a static variable is each enough to accept it.
        if (!isLocal &&
            node.getReferenceExpression().getContext() == IdentifierContext.NONE &&
            !node.getVariable().getModifiers().has(ModifierTypeInfo.STATIC)) {
            scope.markInvalid(node, I18nSupport.getString("illegal.instance.variable.reference.in.constructor", node.getVariable().getName()));
            return false;
        }
        return true;
    }

    @Override
    public boolean visit(SuperVariableExpression node, ValidationScope scope) {
        // super is rejected whatever it reaches, using the same message key as variables with the
        // literal name "super" in place of a variable name.
        scope.markInvalid(node, I18nSupport.getString("illegal.instance.variable.reference.in.constructor", "super"));
        return false;

    }

    @Override
    public boolean visit(ThisVariableExpression node, ValidationScope scope) {
        scope.markInvalid(node, I18nSupport.getString("illegal.instance.variable.reference.in.constructor", "this"));
        return false;
    }
}
