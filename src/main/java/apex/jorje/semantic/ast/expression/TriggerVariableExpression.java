/*
 * Resolves a trigger context variable by name. `validate` first finds the target type: the
 * declared target of the enclosing trigger declaration, or `SObject` for any other compilation
 * unit. It then looks up the variable in the enclosing type's trigger variables, keyed by the
 * current type, that target type, and the name. `emit` relies on that lookup and emits the
 * variable's function.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class TriggerVariableExpression extends Expression {
    private final Loc loc;
    private final String name;
    /**
     * This field is filled only by a successful `validate`. `emit` dereferences it directly.
     */
    private TriggerVariable variable;

    public TriggerVariableExpression(Expr.TriggerVariableExpr x) {
        this.loc = x.loc;
        this.name = x.variable.value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        TypeInfo targetType = symbols.types().enclosing()
                .getTypeRef()
                .match(new CompilationUnit.MatchBlockWithDefault<TypeInfo>() {
                    @Override
                    public TypeInfo _case(CompilationUnit.TriggerDeclUnit x) {
                        // The anonymous match class refers to the node as
                        // `TriggerVariableExpression.this`, so errors from an unresolved target
                        // type are recorded against this expression.
                        TypeInfo type = symbols.lookupTypeInfo(x.target.value);
                        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
                            scope.markInvalid(TriggerVariableExpression.this, ((UnresolvedTypeInfo) type).getErrors());
                        }
                        return type;
                    }

                    @Override
                    protected TypeInfo _default(CompilationUnit x) {
                        return ApexTypeInfo.SOBJECT;
                    }
                });

        // An unresolved target type stops validation here without setting a type. Only the trigger
        // branch records errors for that case.
        if (UnresolvedTypeInfoUtil.isUnresolved(targetType)) {
            return;
        }

        this.variable = symbols.types().enclosing()
                .triggerVariables()
                .get(symbols.types().current(), targetType, name);

        // A null result means no trigger variable has this name for the given current and target
        // types, so the name is reported and no type is set.
        if (variable == null) {
            scope.markInvalid(this, I18nSupport.getString("variable.does.not.exist", name));
            return;
        }

        setType(variable.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        // The call uses a synthetic location rather than this node's own location.
        emitter.emit(Loc._SyntheticLoc(), variable.getFunction());
    }

    @Override
    public Loc getLoc() {
        return this.loc;
    }
}
