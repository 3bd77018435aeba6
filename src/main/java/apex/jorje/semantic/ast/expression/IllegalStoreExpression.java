/*
 * Node for an assignment whose target cannot be stored to, such as a literal, which the parser
 * still accepts. Validation always marks it invalid with a localized message. Traversal visits
 * nothing, so visitors never see it. Emit throws, so code generation must stop once validation has
 * flagged the node. Its location comes from the wrapped parse expression.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

/**
 * Illegal assignment exprs like (true = false) is allowed to parse
 */
public class IllegalStoreExpression extends Expression {
    private final Expr expr;

    public IllegalStoreExpression(Expr x) {
        this.expr = x;
    }

    /**
     * Empty on purpose: not even visit is called, so the node and its target stay hidden from
     * every visitor.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Do nothing.
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The message key is resolved through I18nSupport, so the text follows the active locale.
        scope.markInvalid(this, I18nSupport.getString("invalid.expression.assignment"));
    }

    @Override
    public void emit(Emitter emitter) {
        // Validate should have failed
        throw new UnreachableCodeException();
    }

    @Override
    public Loc getLoc() {
        // The node keeps no location of its own and derives it from the wrapped parse expression
        // each time it is asked.
        return Location.from(expr);
    }
}
