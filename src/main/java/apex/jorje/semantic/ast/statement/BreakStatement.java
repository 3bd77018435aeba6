/*
 * Models a break statement: validation rejects it outside a loop, and emission marks the statement
 * executed and lets the loop stack emit the jump out of the innermost loop.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class BreakStatement extends Statement {

    private final Stmnt.BreakStmnt stmnt;

    public BreakStatement(Stmnt.BreakStmnt stmnt) {
        this.stmnt = stmnt;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A break has no children, so the result of visit is ignored and visitEnd always follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!scope.isLooping()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.break"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The assert fires only when assertions are on; the isLooping check in validate is what
        // keeps a break outside a loop from reaching emission.
        assert (!emitter.getLoopStack().isEmpty()); // validation needs to catch this case
        emitter.emitStatementExecuted(stmnt.loc, true, false);
        emitter.getLoopStack().emitBreak(stmnt.loc);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
