/*
 * Represents an Apex do-while loop, which runs its body once before each test of the condition.
 * validate pushes this node onto the validation scope while the condition and body are checked.
 * emit registers a loop context on the emitter's loop stack for the duration of the body and
 * condition. It lays out the code as a start label, a NOP at the body's first statement, the body,
 * the continue label, the condition and a jump back to start, followed by the false label. The
 * assert at the end confirms that the loop stack returned to this loop's context.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.GOTO;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class DoLoopStatement extends Statement {

    private final Stmnt.DoLoop stmnt;
    private final Condition condition;
    private final Statement statement;

    public DoLoopStatement(Stmnt.DoLoop stmnt) {
        this.stmnt = stmnt;
        this.condition = new ConditionImpl(stmnt.condition);
        this.statement = AstNodeFactory.create(stmnt.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The condition is visited before the body even though it runs after the body. Visitors
        // that care about execution order should not rely on this order.
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The push and pop bracket the checks in try/finally, so the scope is restored even if
        // validating a child throws.
        scope.push(this);
        try {
            condition.validate(symbols, scope);
            statement.validate(symbols, scope);
            // Both children are validated before this check, so errors in the condition and in the
            // body are all recorded.
            if (scope.isInvalid(condition, statement)) {
                scope.markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStack loopStack = emitter.getLoopStack();
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, stmnt.loc, getLoc());

        loop.setTryStackSize();

        // The context is pushed before the body is emitted, so code nested in the body sees this
        // loop at the top of the emitter's loop stack.
        loopStack.push(loop);

        Label start = new Label();
        // start is bound before the body, which is what makes the body run at least once before
        // any test.
        emitter.emit(start);

        // emit opcode 0 at the location of the body's first statement
        statement.traverse(new AstVisitor<Scope>() {
            @Override
            public boolean visit(BlockStatement node, Scope scope) {
                // An empty block has no first statement, so the NOP falls back to the block's own
                // location.
                Loc loc = node.getStatements().isEmpty() ? node.getLoc() : node.getStatements().get(0).getLoc();

                emitter.emit(loc, Opcodes.NOP);
                // Returning false stops descent into this block's children, so nested blocks
                // inside it get no NOP of their own.
                return false;
            }
        }, NoopScope.INSTANCE);

        statement.emit(emitter);

        // The continue label sits between the body and the condition.
        loop.emitContinueLabel();

        // getFalseLabel is called after the continue label and before the back jump, so whatever
        // it emits for the condition follows each pass of the body. Flow that reaches the GOTO
        // returns to start, and the false label bound just past it ends the loop.
        Label falseLabel = condition.getFalseLabel(emitter);
        emitter.emitJump(Location.from(stmnt.condition), GOTO, start);

        emitter.emit(falseLabel);

        // The popped context must be the one pushed above, which holds only if everything the body
        // pushed was also popped. The check runs only with assertions enabled.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
