/*
 * Wraps a body so that it runs between pushSystemModeInherit and popSystemModeInherit. A Builder
 * collects the sharing type, the body and a test-limits flag. emit then writes the push, opens a
 * try range on the emitter's try/finally stack, and writes the optional setupTestLimits call and
 * the body inside that range. The pop is registered as the finally, so every way out of the body
 * runs it.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * Runs a body in system mode under a sharing type. The name of the sharing type goes to
 * pushSystemModeInherit, and the Boolean it returns is kept in a fresh local and handed back to
 * popSystemModeInherit in a finally, so returns inside the body leave system mode as well.
 */
public class SystemModeEmit implements Emit {
    private final SharingType sharingType;
    private final Emit body;
    private final boolean setupTestLimits;

    private SystemModeEmit(Builder builder) {
        this.sharingType = builder.sharingType;
        this.body = builder.body;
        this.setupTestLimits = builder.setupTestLimits;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void emit(Emitter emitter) {
        // A new local slot is taken on each emit, so a system-mode block nested inside another
        // keeps its saved value in a slot of its own.
        final int index = emitter.getMethodStack().peek().getLocalVariables().add();

        emitter.push(Loc._SyntheticLoc(), sharingType.name());
        emitter.emit(Loc._SyntheticLoc(), SystemMethods.pushSystemModeInherit());
        // The Boolean is stored before the try opens, so the slot already holds it on every path
        // that reaches the finally.
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, index);

        // The finally is pushed before the try starts, so returns inside the body pop the system
        // mode through emitFinallyJumps.
        emitter.getTryCatchFinallyStack().push(new Emit() {
            @Override
            public void emit(Emitter emitter) {
                // This reads the index captured from the enclosing emit, so every emitted copy of
                // the finally hands back the value that this block saved.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, index);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.popSystemModeInherit());
            }
        });
        emitter.getTryCatchFinallyStack().startTryBlock();

        // This call comes after startTryBlock, so it falls inside the try range; if it throws,
        // system mode is still popped.
        if (setupTestLimits) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.setupTestLimits());
        } else {
            // NOP: the body may emit nothing (a static initializer without static statements), and
            // an empty try range is not a legal exception table entry.
            emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
        }

        body.emit(emitter);

        // endBlock must follow the body and come before pop, so the range covers the setup call or
        // NOP and the whole body.
        emitter.getTryCatchFinallyStack().endBlock();
        emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
    }

    public static class Builder {
        private SharingType sharingType;
        private Emit body;
        private boolean setupTestLimits;

        private Builder() {
        }

        /**
         * The sharing type is the one the type resolves to.
         */
        public Builder setType(UserTypeInfo type) {
            // The sharing type is resolved here, when the builder is filled, not when emit runs.
            this.sharingType = SharingTypeCalculator.get().resolve(type);
            return this;
        }

        /**
         * Both setType overloads write the same field, so whichever is called last wins; emit
         * calls name() on the field, so one of them must be called first.
         */
        public Builder setType(SharingType sharingType) {
            this.sharingType = sharingType;
            return this;
        }

        public Builder setBody(Emit body) {
            this.body = body;
            return this;
        }

        /**
         * The Statement is wrapped so that its emit is put off until this block's emit reaches the
         * body.
         */
        public Builder setBody(final Statement body) {
            this.body = new Emit() {
                @Override
                public void emit(Emitter emitter) {
                    body.emit(emitter);
                }
            };
            return this;
        }

        /**
         * When set, setupTestLimits is called first inside system mode.
         */
        public Builder setSetupTestLimits(boolean setupTestLimits) {
            this.setupTestLimits = setupTestLimits;
            return this;
        }

        /**
         * The fields are copied into the new instance, so later changes to the builder do not
         * affect an instance already built.
         */
        public SystemModeEmit build() {
            return new SystemModeEmit(this);
        }
    }
}
