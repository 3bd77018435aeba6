/*
 * Checks that a variable may be read where it is referenced. Errors are added as
 * SemanticExceptions to the visitor's own ErrorCollector instead of being thrown, and callers read
 * them through getErrors after visiting. Standard and trigger fields go through the shared
 * validateLoad rules. List peels are checked by revisiting the variable they wrap, and load-only
 * fields defer to their own validator when one is set. All other kinds are accepted without
 * checks.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.services.I18nSupport;

public class VariableValidateLoadVisitor implements VariableVisitor<Void> {
    /**
     * Each visitor creates its own collector, so errors accumulate across every variable this
     * instance visits.
     */
    private final ErrorCollector errors = ErrorCollector.create();
    private final SymbolResolver symbols;

    public VariableValidateLoadVisitor(SymbolResolver symbols) {
        this.symbols = symbols;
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
        return validateLoad(info, context);
    }

    @Override
    public Void visit(StandardPropertyInfo info, VariableVisitor.Context context) {
        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, VariableVisitor.Context context) {
        return validateLoad(info, context);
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
        return null;
    }

    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        // If we have a list peel, we basically want to verify *variable* is a real thing we can load.
        info.getVariable().accept(this, context);
        return null;
    }

    @Override
    public Void visit(LoadOnlyFieldInfo info, Context context) {
        // A null validator means the load-only field has no extra rules.
        if (info.getValidator() != null) {
            info.getValidator().validate(info, context);
        }

        return null;
    }

    /**
     * The three checks are exclusive and tried in order, so each call adds at most one error. For
     * example, an unqualified instance field read in a static context is reported unless it is
     * also an illegal forward reference, which takes precedence. A static field read through an
     * instance qualifier (previous neither NONE nor TYPE_REF) is reported; read through a type
     * name or unqualified, it passes.
     */
    public Void validateLoad(FieldInfo field, Context context) {
        if (symbols.fields().isIllegalForwardReference(field) && context.previous == IdentifierContext.NONE) {
            errors.add(new SemanticException(context.loc, "calling field before its defined: " + field.getName()));
        } else if (symbols.staticContext().get() && !field.getModifiers().has(ModifierTypeInfo.STATIC) && context.previous == IdentifierContext.NONE) {
            errors.add(new SemanticException(context.loc, I18nSupport.getString("static.variable.non.static.context", new Object[]{field.getName()})));
        } else if (field.getModifiers().has(ModifierTypeInfo.STATIC) && context.previous != IdentifierContext.TYPE_REF && context.previous != IdentifierContext.NONE) {
            errors.add(new SemanticException(context.loc, I18nSupport.getString("non.static.variable.static.context", new Object[]{field.getName()})));
        }

        return null;
    }
}
