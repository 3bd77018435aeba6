/*
 * Builds, validates and generates bytecode for a while loop from a condition and a body created by
 * createLoopStatement. validate pushes the loop onto the validation scope around the checks of the
 * condition and the body. emit registers a LoopContext on the emitter's loop stack and lays out
 * the following steps: counter reset, start label, continue label, condition test, counter
 * increment, body, jump back to start, and exit label. It then pops the context and zeroes the
 * counter.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class WhileLoopStatement extends Statement {
    private final Stmnt.WhileLoop stmnt;
    private final Condition condition;
    private final Statement statement;

    public WhileLoopStatement(Stmnt.WhileLoop stmnt) {
        this.stmnt = stmnt;
        condition = new ConditionImpl(stmnt.condition);
        statement = AstNodeFactory.createLoopStatement(stmnt.loc, stmnt.stmnt);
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
        scope.push(this);
        // The pop sits in finally so the scope stays balanced even if validating the condition or
        // the body throws.
        try {
            condition.validate(symbols, scope);
            statement.validate(symbols, scope);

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

        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, stmnt.loc, condition.getLoc());
        loop.setTryStackSize();
        loopStack.push(loop);

        loop.emitIterationCounter(); // initialize loop iteration counter to 0

        Label start = new Label();
        emitter.emit(start);

        // The continue label comes before the condition, so a continue re-tests the condition
        // instead of skipping it.
        loop.emitContinueLabel();
        // Returns the label taken when the condition is false; placing it after the back jump
        // makes a false test leave the loop.
        Label exit = condition.getFalseLabel(emitter);

        // The counter is incremented only after the condition passes. For example, three true
        // tests and then a false one leave it at 3.
        loop.emitIterationCounterIncrement();

        statement.emit(emitter);
        emitter.emitJump(stmnt.loc, Opcodes.GOTO, start);

        emitter.emit(exit);

        // The body's own loops push and pop their contexts, so this pop must return the context
        // pushed above, which the assert checks.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert (loop == sanity);
        loop.emitZeroIterationCounter();
    }


    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
