/*
 * Checks that a variable may be assigned where it is referenced, collecting SemanticExceptions in
 * the visitor's own ErrorCollector for callers to read through getErrors. Standard fields get a
 * final-field rule based on the ValidationScope, plus the static rules in validateStore. Standard
 * properties get only the unqualified-in-static-context rule. Component properties, SObject list
 * peels and load-only fields always add an error, while locals, trigger members, SObject fields
 * and VF and flow properties pass unchecked.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.services.I18nSupport;

public class VariableValidateStoreVisitor implements VariableVisitor<Void> {
    private final SymbolResolver symbols;
    private final ValidationScope scope;
    private final ErrorCollector errors = ErrorCollector.create();

    public VariableValidateStoreVisitor(SymbolResolver symbols, ValidationScope scope) {
        this.symbols = symbols;
        this.scope = scope;
    }

    public ErrorCollector getErrors() {
        return errors;
    }

    @Override
    public Void visit(LocalInfo info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, VariableVisitor.Context context) {
        // A non-initial store to a final field is rejected only inside a method of the field's own
        // defining type that is neither a static initializer nor a constructor. isOutsideMethod is
        // tested first, so getMethod is called only when a method is in scope. validateStore still
        // runs afterwards, so one store can produce two errors.
        if(!context.isInitialStore && info.getModifiers().has(ModifierTypeInfo.FINAL) && !scope.isOutsideMethod() && !scope.getMethod().isStaticInitialization() && info.getDefiningType() == scope.getMethod().getDefiningType() && !scope.getMethod().isConstructor()) {
            errors.add(new SemanticException(context.loc, I18nSupport.getString("invalid.final.field.assignment", new Object[]{info.getName()})));
        }

        return validateStore(info, context);
    }

    @Override
    public Void visit(StandardPropertyInfo info, VariableVisitor.Context context) {
        // Only unqualified access to an instance property in a static context is reported;
        // qualifier mismatches on static properties are not checked here.
        if (symbols.staticContext().get() && !info.getModifiers().has(ModifierTypeInfo.STATIC) && context.previous == IdentifierContext.NONE) {
            errors.add(new SemanticException(context.loc,
                    "calling a non static field in a static context without an Void instance: " + info.getName()));
        }

        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(VfComponentPropertyInfo info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(FlowInterviewPropertyInfo info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(AuraComponentPropertyInfo info, VariableVisitor.Context context) {
        errors.add(new SemanticException(context.loc, "Cannot set property of component after instantiation."));
        return null;
    }

    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        // We don't allow assignment of single rows of sobject lists.
        errors.add(new SemanticException(context.loc, "Cannot set single list element indirectly."));
        return null;
    }

    @Override
    public Void visit(LoadOnlyFieldInfo info, Context context) {
        errors.add(new SemanticException(context.loc, "Cannot set " + info.getName()));
        return null;
    }

    /**
     * These are the load rules without the forward-reference check, and again each call adds at
     * most one error.
     */
    public Void validateStore(FieldInfo field, Context context) {
        if (symbols.staticContext().get() && !field.getModifiers().has(ModifierTypeInfo.STATIC) && context.previous == IdentifierContext.NONE) {
            errors.add(new SemanticException(context.loc, I18nSupport.getString("static.variable.non.static.context", new Object[]{field.getName()})));
        } else if (field.getModifiers().has(ModifierTypeInfo.STATIC) && context.previous != IdentifierContext.TYPE_REF && context.previous != IdentifierContext.NONE) {
            errors.add(new SemanticException(context.loc, I18nSupport.getString("non.static.variable.static.context", new Object[]{field.getName()})));
        }

        return null;
    }
}
