/*
 * Loads a variable named by a possibly dotted name. Every segment except the last becomes a
 * `ReferenceExpression` that is resolved first, and the last identifier is looked up in that
 * reference's context and type. `validate` builds a visitor context and runs a load-validation
 * visitor to collect errors. `emit` emits the reference, then lets the emitter's current variable
 * visitor emit the load of the final variable.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class VariableLoadExpression extends Expression {
    private final ReferenceExpression expression;
    /**
     * `name` holds the last segment of the dotted name. For example, `a.b.c` gives the prefix `[a,
     * b]` and the name `c`. The name list must not be empty, because the `subList` bound would be
     * negative and `getLast` would fail.
     */
    private final Identifier name;
    private Variable variable;
    /**
     * The context is built in `validate` and reused by `emit`, so `emit` requires a successful
     * validation.
     */
    private VariableVisitor.Context context;

    public VariableLoadExpression(Expr.VariableExpr expr) {
        this.expression = new ReferenceExpression(this, expr.dottedExpr, expr.names.subList(0, expr.names.size() - 1));
        this.name = Iterables.getLast(expr.names);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        variable = symbols.lookupVariableInfo(expression.getContext(), expression.getType(), name);

        if (variable == null) {
            scope.markInvalid(this, I18nSupport.getString("variable.does.not.exist", name.value));
            return;
        }

        setType(variable.getType());

        // The context links to the prefix's context through `previous`. It marks this segment as
        // the last one and as the one to emit, and takes its location from the final identifier.
        this.context = new VariableVisitor.Context(name.loc);
        this.context.previous = expression.getContext();
        this.context.isLast = true;
        this.context.emitLast = true;

        VariableValidateLoadVisitor visitor = new VariableValidateLoadVisitor(symbols);
        variable.accept(visitor, this.context);

        // The errors collected by the load-validation visitor are recorded against this node,
        // after its type has already been set.
        scope.markInvalid(this, visitor.getErrors());
    }

    @Override
    public void emit(Emitter emitter) {
        boolean shouldReset = false;

        try {
            // A load visitor tied to this node is offered to the emitter. The `finally` block
            // clears it only when this call returned true, and it does so even if emission throws.
            shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
            expression.emit(emitter);

            // The variable is visited with whatever visitor the emitter now holds, which is the
            // one installed by the call above only if that call succeeded.
            variable.accept(emitter.getVariableVisitor(), context);
        } finally {
            if (shouldReset) {
                emitter.setVariableVisitor(null);
            }
        }
    }

    @Override
    public Loc getLoc() {
        // The location reported is that of the last identifier, not the whole dotted expression.
        return this.name.loc;
    }

    public ReferenceExpression getReferenceExpression() {
        return this.expression;
    }

    public Variable getVariable() {
        return this.variable;
    }
}
