/*
 * Holds the expression that stands before a dot, or the NOOP placeholder when nothing precedes it.
 * Traversal, validation, emission and location are all forwarded to that inner expression. When it
 * is absent, the node's type becomes the current type from the symbol resolver. The predicates let
 * callers tell an absent prefix, a super prefix and a SOQL prefix apart.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class DottedExpression extends Expression {

    /**
     * The expression in a dotted expression: a.b.lhs
     */
    private final Expression expression;

    public DottedExpression(Optional<DottedExpr> dottedExpr) {
        // The project's own Optional is matched on Some and None; an absent expression maps to the
        // shared NOOP instance.
        this.expression = dottedExpr.match(new Optional.MatchBlock<DottedExpr, Expression>() {

            @Override
            public Expression _case(Optional.Some<DottedExpr> x) {
                return AstNodeFactory.create(x.value.expr);
            }

            @Override
            public Expression _case(Optional.None<DottedExpr> x) {
                return Expression.NOOP;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The child is visited only if the visitor's visit returns true; visitEnd runs regardless.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // An invalid inner expression makes this node invalid too, and it then gets no type.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
        } else {
            // NOOP never receives a real type, so without a prefix the current type from the
            // resolver is used instead.
            setType((expression == NOOP) ? symbols.types().current() : expression.getType());

        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        // With no prefix, this is NOOP's synthetic location.
        return expression.getLoc();
    }

    /**
     * Whether there is no expression before the dot.
     */
    public boolean isNoop() {
        // Compares by identity, which works because every absent prefix shares the single NOOP
        // instance.
        return expression == NOOP;
    }

    /**
     * Whether the expression before the dot is "super".
     */
    public boolean isSuper() {
        return expression instanceof SuperVariableExpression;
    }

    public boolean isSoqlExpression() {
        return expression instanceof SoqlExpression;
    }
}
