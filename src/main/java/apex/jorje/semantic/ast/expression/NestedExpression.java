/*
 * Forwards everything to the expression inside the parentheses. Validity, type, location and
 * options come from the inner expression, and emit writes only the inner expression's code.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * An expression surrounded by parens
 */
public class NestedExpression extends Expression {

    private final Expression expression;

    public NestedExpression(Expr.NestedExpr expr) {
        this.expression = AstNodeFactory.create(expr.expr);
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
        // An invalid inner expression marks the wrapper invalid, yet the type is still copied, so
        // getType is set either way.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
        }
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return this.expression.getLoc();
    }

    @Override
    public void setOptions(ExpressionOptions options) {
        // Options are applied to the wrapper and to the inner expression, because the inner
        // expression is the one that emits code.
        super.setOptions(options);
        expression.setOptions(options);
    }
}
