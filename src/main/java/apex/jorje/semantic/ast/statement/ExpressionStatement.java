/*
 * Turns a parsed expression statement into a semantic node whose constructor builds the expression
 * node and marks it top-level. validate checks the expression first, then requires the parsed
 * expression to be a kind allowed to stand alone as a statement. emit records that the statement
 * ran and then emits the expression.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ExpressionStatement extends Statement {
    private final Stmnt.ExpressionStmnt stmnt;
    private final Expression expression;

    public ExpressionStatement(Stmnt.ExpressionStmnt stmnt) {
        this.stmnt = stmnt;
        this.expression = AstNodeFactory.create(stmnt.expr);
        this.expression.setTopLevel();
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
        // Copies the expression's constructor-call result onto this statement; it must follow the
        // expression's validate, which is what determines that result.
        setConstructorCall(expression.getConstructorCall());

        // An expression that already failed marks this statement invalid without a message of its
        // own, so only a valid expression reaches the top-level check.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
        } else if (!TopLevel.canBeTopLevel(stmnt.expr)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.expression.statement"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The statement-executed marker uses this statement's location and is emitted before any
        // of the expression's code.
        emitter.emitStatementExecuted(stmnt.loc, true, false);
        expression.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }

    public Expression getExpression() {
        return expression;
    }
}
