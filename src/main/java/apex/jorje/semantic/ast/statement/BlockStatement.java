/*
 * Represents a braced block of statements. The constructor builds the child statements from the
 * parsed block and gives the block its own local variable scope. traverse, validate and emit each
 * walk the children in order. Validation also records the first child's this/super call, and emit
 * leaves such calls out so that they are emitted separately through the index overload.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;

public class BlockStatement extends Statement {

    private final List<Statement> statements;
    private final Stmnt.BlockStmnt stmnt;
    private final Loc loc;
    private final LocalVariableScope locals;

    public BlockStatement(Stmnt.BlockStmnt stmnt) {
        this.stmnt = stmnt;
        this.loc = Location.from(stmnt);

        statements = AstNodeFactory.createStatements(stmnt.stmnts);
        locals = new LocalVariableScope();

        // The block's return behaviour follows its last statement; an empty block keeps the
        // default.
        if (statements.size() > 0) {
            setReturnable(Iterables.getLast(statements));
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Push and pop bracket the walk so visitors see this block as the enclosing scope;
        // visitEnd runs even when visit declines the children.
        scope.push(this);

        if (visitor.visit(this, scope)) {
            for (Statement statement : statements) {
                statement.traverse(visitor, scope);
            }
        }

        visitor.visitEnd(this, scope);

        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The finally pop keeps the scope stack balanced if a child's validation throws.
        scope.push(this);
        try {
            for (Statement statement : statements) {
                statement.validate(symbols, scope);

                // Only the first statement's call kind becomes the block's, so a this/super call
                // later in the block is not recorded.
                if (scope.isFirstStatementInBlock()) {
                    setConstructorCall(statement.getConstructorCall());
                }

                // Moves the scope past this child before the next one is checked.
                scope.incrementBlock();

                // An invalid child marks the whole block invalid, but later children are still
                // validated.
                if (scope.isInvalid(statement)) {
                    scope.markInvalid(this);
                }
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // constructor calls (this/super) are emitted separately
        Collection<Statement> statements = Collections2.filter(this.statements, new Predicate<Statement>() {
            @Override
            public boolean apply(Statement statement) {
                return statement.getConstructorCall() == ConstructorCall.NONE;
            }
        });

        // The second argument says whether the filtered list is empty; a block holding only
        // super() passes true.
        emitter.emitStatementExecuted(stmnt.stmnts.loc, statements.isEmpty(), false);

        for (Statement statement : statements) {
            statement.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Emits one child by zero-based position, including a constructor call that emit(Emitter)
     * skips; an index outside 0 to size-1 throws IllegalArgumentException.
     */
    public void emit(Emitter emitter, int index) {
        if (index < statements.size() && index >= 0) {
            statements.get(index).emit(emitter);
        } else {
            throw new IllegalArgumentException("index is larger than statement block.");
        }
    }

    public List<Statement> getStatements() {
        return statements;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    private static class ConstructorVisitor extends AstVisitor<ValueScope> {
    }
}
