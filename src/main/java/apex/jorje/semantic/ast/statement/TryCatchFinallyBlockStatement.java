/*
 * Turns a parsed try/catch/finally into a node with a try block, the catch blocks and a finally
 * block, and generates its bytecode. An absent finally becomes Statement.NOOP for the node tree
 * and Emit.NOOP for code generation. validate checks the try, then each catch in source order
 * while collecting duplicate catch-type errors, then the finally. emit pushes a context carrying
 * the finally code onto the emitter's try/catch/finally stack, emits the try body and catches, and
 * pops the context with UNCATCHABLE_EXCEPTION before placing the shared exit label.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TryCatchFinallyBlockStatement extends Statement {

    /**
     * Expects an exception reference on top of the operand stack. DUP keeps the original while the
     * copy is passed to isCatchableException. A catchable exception continues with the original
     * still on the stack. Any other exception is rethrown at once.
     */
    static final Emit UNCATCHABLE_EXCEPTION =
            new Emit() {
                @Override
                public void emit(Emitter emitter) {
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                    emitter.emit(
                            Loc._SyntheticLoc(), SystemMethods.isCatchableException());

                    // the bcl method returns a boxed value
                    emitter.unbox(ApexTypeInfo.BOOLEAN);
                    Label ifCatchableException = new Label();

                    // IFNE branches when the unboxed boolean is nonzero, that is when the
                    // exception is catchable, skipping the rethrow.
                    emitter.emitJump(
                            Loc._SyntheticLoc(),
                            Opcodes.IFNE,
                            ifCatchableException
                    );
                    // Reached only for uncatchable exceptions; it throws the reference kept by the
                    // earlier DUP.
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.ATHROW);
                    emitter.emit(ifCatchableException);
                }
            };

    private final Stmnt.TryCatchFinallyBlock stmnt;
    private final Statement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    private final Statement finallyBlock;
    /**
     * Wraps emission of the finally block so the stack context can emit the finally code wherever
     * it needs it; Emit.NOOP when there is no finally.
     */
    private final Emit finallyEmit;

    public TryCatchFinallyBlockStatement(Stmnt.TryCatchFinallyBlock stmnt) {
        this.stmnt = stmnt;
        tryBlock = AstNodeFactory.create(stmnt.tryBlock);

        ImmutableList.Builder<CatchBlockStatement> builder = ImmutableList.builder();
        // Null catch entries are dropped and the remaining ones keep their source order, which the
        // duplicate check in validate depends on.
        for (CatchBlock catchBlock : AstNodeFactory.filterNotNull(stmnt.catchBlocks)) {
            builder.add(new CatchBlockStatement(catchBlock));
        }
        catchBlocks = builder.build();
        // A missing finally maps to the shared Statement.NOOP instance, which validate later
        // compares by identity to detect a try without finally.
        finallyBlock =
                stmnt.finallyBlock.match(
                        new Optional.MatchBlock<FinallyBlock, Statement>() {
                            @Override
                            public Statement _case(Optional.Some<FinallyBlock> some) {
                                return AstNodeFactory.create(some.value.stmnt);
                            }

                            @Override
                            public Statement _case(Optional.None<FinallyBlock> none) {
                                return Statement.NOOP;
                            }
                        });
        finallyEmit =
                stmnt.finallyBlock.match(
                        new Optional.MatchBlock<FinallyBlock, Emit>() {
                            @Override
                            public Emit _case(Optional.Some<FinallyBlock> some) {
                                return new Emit() {
                                    @Override
                                    public void emit(Emitter emitter) {
                                        finallyBlock.emit(emitter);
                                    }
                                };
                            }

                            @Override
                            public Emit _case(Optional.None<FinallyBlock> none) {
                                return Emit.NOOP;
                            }
                        });
        // Returnability is derived from the try block and the catch blocks only; the finally block
        // takes no part.
        setReturnable(Iterables.concat(Collections.singletonList(tryBlock), catchBlocks));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            tryBlock.traverse(visitor, scope);
            for (CatchBlockStatement catchBlock : catchBlocks) {
                catchBlock.traverse(visitor, scope);
            }
            finallyBlock.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // uniqueExceptions holds the resolved catch types seen so far. Duplicate errors are
        // gathered in errors and attached to this node only at the end of validate.
        Set<TypeInfo> uniqueExceptions = Sets.newHashSet();
        ErrorCollector errors = ErrorCollector.create();

        tryBlock.validate(symbols, scope);

        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.validate(symbols, scope);

            // types are not required to resolve on block statements/exceptions
            // but if they do resolve the dup check is useful
            TypeInfo type = catchBlock.getVariable().getType();
            // Unresolved catch types skip the duplicate check and are not added to the set, so
            // they never cause a duplicate error for later blocks.
            if (UnresolvedTypeInfoUtil.isResolved(type)) {
                for (TypeInfo otherType : uniqueExceptions) {
                    // Each earlier type that canAssign accepts against this one adds an error. For
                    // example, catching the same type three times gives the second and third
                    // blocks one error each, because the set holds that type only once.
                    if (Distance.get().canAssign(symbols, type, otherType)) {
                        errors.add(new SemanticException(catchBlock,
                            I18nSupport.getString("invalid.catch.duplicate.exception",
                                new Object[] { type })));
                    }
                }
                uniqueExceptions.add(type);
            }
        }
        finallyBlock.validate(symbols, scope);

        // Any invalid child makes the whole statement invalid, without adding a message here.
        if (scope.isInvalid(catchBlocks, this.tryBlock, this.finallyBlock)) {
            scope.markInvalid(this);
        }

        // A try with no catch blocks and only the NOOP finally is rejected.
        if (catchBlocks.isEmpty() && finallyBlock == Statement.NOOP) {
            scope.markInvalid(this, I18nSupport.getString("invalid.try.needs.catch.or.finally"));
        }

        scope.markInvalid(this, errors);
    }

    @Override
    public void emit(Emitter emitter) {
        // The pushed context supplies the tryStartForCatch and exit labels that are used below.
        TryCatchFinallyStack.TryCatchFinallyContext c =
                emitter.getTryCatchFinallyStack().push(finallyEmit);
        emitter.getTryCatchFinallyStack().startTryBlock();
        emitter.emitStatementExecuted(stmnt.loc, false, true);

        // Placed before the try body so the catch handling can refer to where the protected code
        // begins.
        emitter.emit(c.tryStartForCatch);

        tryBlock.emit(emitter);

        // end the try block before the catch blocks are emitted
        emitter.getTryCatchFinallyStack().endBlock();

        // With catches present, a try body that completes normally jumps over the catch code to
        // exit. Without catches, the body falls straight through to exit.
        if (catchBlocks.size() > 0) {
            emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, c.exit);
        }
        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.emit(emitter);
        }

        // Popped only after every catch block has been emitted, handing UNCATCHABLE_EXCEPTION to
        // the stack.
        emitter.getTryCatchFinallyStack().pop(UNCATCHABLE_EXCEPTION);

        emitter.emit(c.exit);
        // The NOP gives the exit label an instruction to mark, even when nothing follows this
        // statement.
        emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
    }

    @Override
    public Loc getLoc() {
        return stmnt.loc;
    }
}
