/*
 * Checks a call whose target must be an SObject field by looking at the last variable in the
 * call's reference chain. It reports a semantic error unless that variable is a REGULAR SObject
 * field reached outside a SOQL expression. One shared instance is exposed. validate builds a fresh
 * ErrorCollector for each call, dispatches on the variable's kind through a visitor, and returns
 * the collector, which is empty when the target is acceptable.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class AddErrorValidator implements BuiltInMethodValidator {
    public static final BuiltInMethodValidator INSTANCE = new AddErrorValidator();

    private AddErrorValidator() {}

    @Override
    public ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expr) {
        ErrorCollector errors = ErrorCollector.create();
        // Only the last variable is checked; for a chain like a.b.c it is c. Iterables.getLast
        // throws on an empty list, so the reference expression must hold at least one variable.
        Variable v = Iterables.getLast(expr.getReferenceExpression().getVariables());
        v.accept(
                new VariableVisitor.Default<Void>() {
                    @Override
                    public Void _default(Variable info, VariableVisitor.Context context) {
                        // Any variable kind not overridden below is rejected as not being an
                        // SObject field.
                        errors.add(
                                new SemanticException(
                                        expr, I18nSupport.getString("method.invalid.add.error.not.sobject.field")));
                        return null;
                    }

                    @Override
                    public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                        // A field reached through a SOQL expression fails, as does a field whose
                        // category is anything but REGULAR; both get the not-scalar message. A
                        // REGULAR field outside SOQL adds no error.
                        if (expr.getReferenceExpression().getDottedExpression().isSoqlExpression()
                                || info.getCategory() != SObjectFieldInfo.Category.REGULAR) {
                            errors.add(
                                    new SemanticException(
                                            expr,
                                            I18nSupport.getString(
                                                    "method.invalid.add.error.not.sobject.scalar.field")));
                        }
                        return null;
                    }

                    @Override
                    public Void visit(SObjectListPeelInfo info, VariableVisitor.Context context) {
                        // A list peel wraps another variable. Sending that inner variable back
                        // through this same visitor applies the same rules to it, repeating
                        // through nested peels until a different kind is reached.
                        info.getVariable().accept(this, context);
                        return null;
                    }
                },
                new VariableVisitor.Context());

        return errors;
    }
}
