/*
 * Names the target of a store through a possibly dotted name. The prefix segments become a
 * `ReferenceExpression`, and the last identifier is looked up in that reference's context and
 * type. `validate` runs a store-validation visitor, with the validation scope, over a context that
 * carries the initial-store flag. `emit` mirrors the load path: it installs a load visitor for the
 * prefix, then emits the store with a new store visitor.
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
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class VariableStoreExpression extends Expression {
    private final ReferenceExpression expression;
    private final Identifier name;
    private Variable variable;
    /**
     * The context is set in `validate` and used by `emit`, so `emit` needs a successful
     * validation.
     */
    private VariableVisitor.Context context;

    public VariableStoreExpression(Expr.VariableExpr expr) {
        this.expression = new ReferenceExpression(this, expr.dottedExpr, expr.names.subList(0, expr.names.size() - 1));
        // For example, `a.b.c` yields the prefix `[a, b]` and the name `c`. An empty name list
        // would fail in `subList` or `getLast`.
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

        this.context = new VariableVisitor.Context(name.loc);
        this.context.previous = expression.getContext();
        // The initial-store flag is copied from this node's options, which lets the store
        // validation tell a first assignment apart from a later one. Unlike the load context,
        // `emitLast` is not set here.
        this.context.isInitialStore = getOptions().isInitialStore;
        this.context.isLast = true;

        // The store visitor is given the validation scope as well as the resolver, and its errors
        // are recorded against this node after the type is set.
        VariableValidateStoreVisitor visitor = new VariableValidateStoreVisitor(symbols, scope);
        variable.accept(visitor, this.context);

        scope.markInvalid(this, visitor.getErrors());
    }

    @Override
    public void emit(Emitter emitter) {
        boolean shouldReset = false;

        try {
            // A load visitor tied to this node is installed for emitting the prefix chain. It is
            // cleared in `finally` only when this call returned true.
            shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));

            expression.emit(emitter);

            // The final variable is emitted through a new store visitor that is never installed on
            // the emitter, so the emitter's variable visitor is used only for the prefix.
            VariableEmitStoreVisitor visitor = new VariableEmitStoreVisitor(emitter);
            variable.accept(visitor, context);
        } finally {
            if (shouldReset) {
                emitter.setVariableVisitor(null);
            }
        }
    }

    @Override
    public Loc getLoc() {
        // The location reported is that of the last identifier, which is the variable actually
        // stored.
        return this.name.loc;
    }
}
