/*
 * One branch of an if/else-if chain: a condition and the statement it guards. emit tests the
 * condition, emits the body, jumps to the chain's shared exit label unless the body always
 * returns, then places the false label. The next branch or the else code is therefore emitted
 * right where a failed test lands.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class IfBlockStatement extends Statement {

    private final Loc loc;
    /**
     * The exit label is owned by the enclosing IfElseBlockStatement and shared by every branch in
     * the chain.
     */
    private final Label exit;

    private final Condition condition;
    private final Statement statement;

    public IfBlockStatement(Loc loc, Label exit, IfBlock ifBlock) {
        this.loc = loc;
        this.exit = exit;
        this.condition = new ConditionImpl(ifBlock.expr);
        this.statement = AstNodeFactory.create(ifBlock.stmnt);

        // The branch is returnable exactly when its body is.
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        statement.validate(symbols, scope);

        if (scope.isInvalid(condition, statement)) {
            scope.markInvalid(this);
            return;
        }

        // TODO validate if expression
    }

    @Override
    public void emit(Emitter emitter) {
        final Label falseLabel = condition.getFalseLabel(emitter);

        statement.emit(emitter);

        // When the body returns on every path, no GOTO is emitted, since control could never reach
        // it.
        if (!statement.isReturnable()) {
            emitter.emitJump(this.loc, Opcodes.GOTO, exit);
        }
        // Placed after the body so a failed test skips the body and falls through to the following
        // branch.
        emitter.emit(falseLabel);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

}
