/*
 * Tracks nested loops during code generation so break and continue jump to the innermost loop's
 * labels after finally jumps for the try stack are emitted. Each LoopContext can also keep an int
 * counter in a temporary local to find a loop body that never ran and report its statement with
 * zeroStatements set. Popping a loop places its break label at the current position, so pop must
 * come right after the loop's code.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;

import com.google.common.collect.Queues;

import java.util.Deque;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class LoopStack {
    private final Emitter emitter;
    private final Deque<LoopContext> quack;

    public LoopStack(Emitter emitter) {
        this.emitter = emitter;
        quack = Queues.newArrayDeque();
    }

    public void emitBreak(Loc breakLoc) {
        LoopContext loop = peek();
        // The try stack size recorded by setTryStackSize is passed on, so that must be called on
        // the context before any break or continue; otherwise the size stays 0.
        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(breakLoc, Opcodes.GOTO, loop.breakLabel);
    }

    public void emitContinue(Loc continueLoc) {
        LoopContext loop = peek();
        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(continueLoc, Opcodes.GOTO, loop.continueLabel);
    }

    public void push(LoopContext loop) {
        quack.push(loop);
    }

    public LoopContext pop() {
        LoopContext loop = quack.pop();
        emitter.emit(loop.breakLabel);
        return loop;
    }

    LoopContext peek() {
        return quack.peek();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public static class LoopContext {
        private final Emitter emitter;
        private final Loc locIncrement;
        private final Loc locStatementExecuted;
        private int tryStackSize;
        private final Label breakLabel;
        private final Label continueLabel;
        private int iterationCounterPosition;

        public LoopContext(Emitter emitter, Loc locIncrement, Loc locStatementExecuted) {
            this.emitter = emitter;
            this.locIncrement = locIncrement;
            this.locStatementExecuted = locStatementExecuted;
            breakLabel = new Label();
            continueLabel = new Label();
            // -1 marks the counter as not yet allocated; the asserts below rely on it.
            iterationCounterPosition = -1;
        }

        public void setTryStackSize() {
            tryStackSize = emitter.getTryCatchFinallyStack().size();
        }

        public void emitContinueLabel() {
            emitter.emit(continueLabel);
        }

        public void emitZeroIterationCounter() {
            assert iterationCounterPosition >= 0
                    : "Can't checkTypes zero iterations if it hasn't been initialized.";
            // Example: if the counter is still 0, IFNE falls through and the statement at
            // locStatementExecuted is reported with zeroStatements true; any nonzero count skips
            // the report. The slot is then released for reuse, so this must be the counter's last
            // use.
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ILOAD, iterationCounterPosition);
            Label branch = new Label();
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFNE, branch);
            emitter.emitStatementExecuted(locStatementExecuted, true, false);
            emitter.emit(branch);
            emitter.getMethodStack().peek().getLocalVariables().clear(iterationCounterPosition);
        }

        public void emitIterationCounter() {
            // The slot may be one reused from an earlier loop, so it is always set to 0 before the
            // loop starts.
            iterationCounterPosition = emitter.getMethodStack().peek().getLocalVariables().get();
            emitter.push(Loc._SyntheticLoc(), 0);
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ISTORE, iterationCounterPosition);
        }

        public void emitIterationCounterIncrement() {
            assert iterationCounterPosition >= 0
                    : "Can't increment the iteration counter if it hasn't been initialized.";
            // Adds 1 to the counter at locIncrement; emitIterationCounter must have run first.
            emitter.emitIinc(locIncrement, iterationCounterPosition, 1);
        }
    }
}
