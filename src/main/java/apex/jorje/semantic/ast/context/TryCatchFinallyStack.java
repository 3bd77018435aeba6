package apex.jorje.semantic.ast.context;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.ATHROW;
import static org.objectweb.asm.Opcodes.JSR;
import static org.objectweb.asm.Opcodes.RET;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;

import com.google.common.collect.Lists;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Tracks nested try/catch/finally constructs while emitting byte code.
 * <p>
 * A finally clause is emitted as a JSR/RET subroutine. Each guarded block calls the subroutine when it ends,
 * and return/break/continue jumps call the subroutines of the enclosing try blocks. An exception handler
 * registered for all guarded blocks stores the exception, calls the subroutine and rethrows.
 */
public class TryCatchFinallyStack {

    private final Emitter emitter;
    private final Deque<TryCatchFinallyContext> quack;

    public TryCatchFinallyStack(Emitter emitter) {
        this.emitter = emitter;
        quack = Queues.newArrayDeque();
    }

    /**
     * Each context's hasFinally is checked. The deque is walked head first,
     * innermost to outermost.
     */
    public void emitFinallyJumps() {
        // Call the finally subroutine of every enclosing try.
        for (TryCatchFinallyContext tryCatchFinally : quack) {
            if (tryCatchFinally.hasFinally) {
                emitter.emitJump(Loc._SyntheticLoc(), JSR, tryCatchFinally.finallyBlock.start);
            }
        }
    }

    public TryCatchFinallyContext push(Emit finallyEmit) {
        TryCatchFinallyContext tryCatchFinally = new TryCatchFinallyContext(finallyEmit);
        quack.push(tryCatchFinally);
        return tryCatchFinally;
    }

    /**
     * Walks innermost first and stops once the remaining depth reaches tryStackSize. With 3
     * entries and tryStackSize 1, the two innermost are visited, and only those with a finally get
     * a JSR.
     */
    public void emitFinallyJumps(int tryStackSize) {
        // Call the finally subroutines of the try blocks above the given stack depth.
        int i = quack.size();
        for (TryCatchFinallyContext tryCatchFinally : quack) {

            if (i <= tryStackSize) {
                break;
            }

            if (tryCatchFinally.hasFinally) {
                emitter.emitJump(Loc._SyntheticLoc(), JSR, tryCatchFinally.finallyBlock.start);
            }
            i--;
        }
    }

    public void startTryBlock() {
        TryCatchFinallyContext context = quack.peek();
        // The try body reuses the context's tryBlock, while each catch gets a fresh Block.
        startBlock(context.tryBlock);
    }

    public void startCatchBlock() {
        startBlock(new Block());
    }

    void startBlock(Block block) {
        TryCatchFinallyContext tryCatchFinally = quack.peek();
        // Only one block per context may be open at a time. Starting another before endBlock trips
        // this assertion.
        assert tryCatchFinally.currentBlocks.isEmpty();
        tryCatchFinally.currentBlocks.push(block);
        emitter.emit(block.start);
    }

    public Block endBlock() {
        TryCatchFinallyContext context = quack.peek();
        Block block = context.currentBlocks.pop();
        assert context.currentBlocks.isEmpty();
        // The end label is placed before the JSR, so the subroutine call lies outside the guarded
        // range.
        emitter.emit(block.end);

        // Record the block for the finally handler and call the finally subroutine.
        if (context.hasFinally) {
            // Only blocks closed through endBlock are covered by the exception handler.
            context.finallyBlocks.add(block);
            emitter.emitJump(Loc._SyntheticLoc(), JSR, context.finallyBlock.start);
        }
        return block;
    }


    public void pop(Emit exceptionEmit) {
        final TryCatchFinallyContext context = quack.pop();
        MethodStack.MethodContext method = emitter.getMethodStack().peek();

        // Without a finally the context is still removed, but no code is emitted.
        if (!context.hasFinally) {
            return;
        }

        // Skip over the finally subroutine and the handler on the normal path.
        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, context.finallyBlock.end);

        // Mark the start of the finally subroutine.
        emitter.emit(context.finallyBlock.start);

        // Allocate locals for the return address and the exception.
        final int returnIndex = method.getLocalVariables().add();

        // Two fresh slots are needed: the subroutine overwrites the return address, and the
        // exception must survive the subroutine call.
        final int exceptionIndex = method.getLocalVariables().add();

        // Store the return address pushed by the subroutine call.
        emitter.emitVar(Loc._SyntheticLoc(), ASTORE, returnIndex);

        // Emit the finally statements.
        context.finallyEmit.emit(emitter);

        // Return from the subroutine.
        emitter.emitVar(Loc._SyntheticLoc(), RET, returnIndex);

        // This is the finally handler label.
        final Label handlerStart = new Label();
        emitter.emit(handlerStart);

        // Execute the exception logic; the exception should be on the stack.
        exceptionEmit.emit(emitter);

        // Store the exception so it can be reloaded after the finally subroutine.
        emitter.emitVar(Loc._SyntheticLoc(), ASTORE, exceptionIndex);

        // Call the finally subroutine.
        emitter.emitJump(Loc._SyntheticLoc(), JSR, context.finallyBlock.start);

        // Re-push the exception onto the stack and rethrow.
        emitter.emitVar(Loc._SyntheticLoc(), ALOAD, exceptionIndex);

        emitter.emit(Loc._SyntheticLoc(), ATHROW);

        // Register the handler in the exception table for every guarded block.
        for (Block block : context.finallyBlocks) {
            // Registered after the handler code, one exception table entry per recorded block, all
            // pointing at the same handler.
            emitter.emitFinallyBlock(block.start, block.end, handlerStart);
        }

        // Mark the end of the finallyBlock block.
        emitter.emit(context.finallyBlock.end);
        // The NOP gives the end label, which is also the GOTO target above, an instruction to
        // mark.
        emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);

        // Release the allocated locals.
        method.getLocalVariables().clear(returnIndex);
        // Both slots are freed only after all code using them has been emitted.
        method.getLocalVariables().clear(exceptionIndex);
    }

    public int size() {
        return quack.size();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    public TryCatchFinallyContext peek() {
        return quack.peek();
    }

    public static class Block {
        public final Label start = new Label();
        public final Label end = new Label();
    }

    public static class TryCatchFinallyContext {

        public final Label exit;
        public final Label tryStartForCatch;

        // Block covering the try body
        public final Block tryBlock;
        private final boolean hasFinally;
        private final List<Block> finallyBlocks;
        // Blocks currently being emitted
        private final Deque<Block> currentBlocks;
        private final Block finallyBlock;
        private final Emit finallyEmit;

        public TryCatchFinallyContext(Emit finallyEmit) {
            this.finallyEmit = finallyEmit;
            // Compared by identity: only the Emit.NOOP instance counts as no finally.
            hasFinally = finallyEmit != Emit.NOOP;
            finallyBlocks = Lists.newArrayList();
            currentBlocks = Queues.newArrayDeque();

            exit = new Label();
            tryStartForCatch = new Label();
            tryBlock = new Block();
            finallyBlock = new Block();
        }
    }
}
