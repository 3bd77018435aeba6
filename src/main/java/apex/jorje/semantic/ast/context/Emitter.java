/*
 * Central bytecode writer shared by AST nodes during code generation. It owns the class, method,
 * loop, try/catch/finally and annotation stacks and sends each instruction to the GeneratorAdapter
 * of the method on top of the method stack, so a class and a method context must be pushed before
 * anything is emitted. Before each instruction it records a line number for real locations and
 * flushes a deferred box or unbox, which lets an adjacent box and unbox cancel out with no
 * instructions at all. It also emits runtime calls that report executed statements and additional
 * coverage lines.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;

/**
 * The emitter is the object that serves as the starting point to emit a bytecode representation.
 * This object will just emit what is pushed to it and does very little validation.
 */
public class Emitter {
    private final TryCatchFinallyStack tryCatchFinallyStack;
    private final LoopStack loopStack;
    private final ClassStack classStack;
    private final MethodStack methodStack;
    private final AnnotationVisitor annotationVisitor;
    private final ProxyMethodTable proxyMethodTable;

    private boolean emitRawProperty;
    private VariableVisitor variableVisitor;

    public Emitter() {
        tryCatchFinallyStack = new TryCatchFinallyStack(this);
        loopStack = new LoopStack(this);
        classStack = new ClassStack();
        methodStack = new MethodStack();
        annotationVisitor = new AnnotationVisitor();
        proxyMethodTable = new ProxyMethodTable(this);
        emitRawProperty = false;
    }

    public TryCatchFinallyStack getTryCatchFinallyStack() {
        return tryCatchFinallyStack;
    }

    public LoopStack getLoopStack() {
        return loopStack;
    }

    public ClassStack getClassStack() {
        return classStack;
    }

    public MethodStack getMethodStack() {
        return methodStack;
    }

    public AnnotationVisitor getAnnotationVisitor() {
        return annotationVisitor;
    }

    /**
     * Checks that every push onto the four stacks has been matched by a pop; it has an effect only
     * when assertions are enabled.
     */
    public void assertEmpty() {
        assert tryCatchFinallyStack.isEmpty();
        assert loopStack.isEmpty();
        assert classStack.isEmpty();
        assert methodStack.isEmpty();
    }

    public boolean emitRawProperty() {
        return emitRawProperty;
    }

    public void setEmitRawProperty(boolean emitRawProperty) {
        this.emitRawProperty = emitRawProperty;
    }

    /**
     * Each real location gets a fresh label and line-number entry, even when consecutive
     * instructions share a line, and updates the class's known and suppressed line sets.
     */
    private void emitLineNumber(Loc loc) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                // The pending conversion belongs to the value pushed before, so it is flushed
                // before the new label and line entry are placed.
                emitPending();
                Label label = new Label();
                emit(label);
                methodStack.peek().getGeneratorAdapter().visitLineNumber(x.line, label);
                boolean added = classStack.peek().setKnownCodeLocations(x.line);
                if (methodStack.peek().shouldSuppressCodeLocations() && added) {
                    classStack.peek().addSuppressedCodeLocation(x.line);
                } else if (!methodStack.peek().shouldSuppressCodeLocations()) {
                    classStack.peek().removeSuppressedCodeLocation(x.line);
                }
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
                // Synthetic locations add no line entry but still flush pending conversions,
                // keeping conversions ahead of the instruction that follows.
                emitPending();
            }
        });
    }

    private void emitPending() {
        MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingBox() != null) {
            // At most one conversion can be pending, since box and unbox cancel each other instead
            // of stacking.
            assert method.getPendingUnbox() == null;
            TypeInfo temp = method.getPendingBox();
            // The pending value is cleared before emitting because emitBox and emitUnbox call
            // emit, which comes back into emitPending; clearing first keeps that nested call from
            // emitting the conversion again.
            method.setPendingBox(null);
            emitBox(temp);
        } else if (method.getPendingUnbox() != null) {
            TypeInfo temp = method.getPendingUnbox();
            method.setPendingUnbox(null);
            emitUnbox(temp);
        }
    }

    /**
     * An unbox right after a pending box of the same type cancels it, leaving the value primitive
     * with no instructions; otherwise the unbox is deferred until the next instruction or label.
     * The assert requires the very same TypeInfo instance.
     */
    public void unbox(TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingBox() != null) {
            assert method.getPendingBox() == type;
            method.setPendingBox(null);
        } else {
            method.setPendingUnbox(type);
        }
    }

    /**
     * Mirrors unbox: a box right after a pending unbox cancels it, otherwise the box is deferred.
     */
    public void box(TypeInfo type) {
        MethodStack.MethodContext method = methodStack.peek();
        if (method.getPendingUnbox() != null) {
            assert method.getPendingUnbox() == type;
            method.setPendingUnbox(null);
        } else {
            method.setPendingBox(type);
        }
    }

    public void emitStatementExecuted(final Loc loc, final boolean zeroStatements,
            final boolean trackCodeCoverage) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                int value = zeroStatements ? x.line : -x.line;
                // Without coverage tracking the push and call use a synthetic location, so they
                // add no line-number entry and do not touch the known or suppressed line sets.
                Loc nextLoc = trackCodeCoverage ? loc : Loc._SyntheticLoc();
                push(nextLoc, value);
                // The deferred box is flushed when the call below is emitted, so statementExecuted
                // receives the line as a boxed Integer.
                box(ApexTypeInfo.INTEGER);
                emit(nextLoc, SystemMethods.statementExecuted());
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
            }
        });
    }

    public void emitAdditionalCodeLocation(Loc loc, final String className) {
        loc._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc x) {
                // The line is marked on the current class as an additional location, which also
                // clears its suppression; then the class name and the boxed line number are passed
                // to additionalCodeLocationCovered.
                classStack.peek().addAdditionalCodeLocation(x.line);
                push(Loc._SyntheticLoc(), className);
                push(Loc._SyntheticLoc(), x.line);
                box(ApexTypeInfo.INTEGER);
                emit(Loc._SyntheticLoc(), SystemMethods.additionalCodeLocationCovered());
            }

            @Override
            public void _case(Loc.SyntheticLoc x) {
            }
        });
    }

    public void emitEnsureTestContext() {
        emit(Loc._SyntheticLoc(), SystemMethods.ensureTestContext());
    }

    public void emitField(Loc loc, int opcode, String className, String fieldName,
            String typeSignature) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitFieldInsn(opcode, className, fieldName, typeSignature);
    }

    public void emitField(Loc loc, int opcode, FieldInfo variable) {
        // Owner, name and descriptor all come from the FieldInfo: the defining type's bytecode
        // name, the field's bytecode name and its type signature.
        emitField(loc, opcode, variable.getDefiningType().getByteCodeName(), variable.getByteCodeName(),
                variable.getType().getTypeSignature());
    }

    public void emitVar(Loc loc, int opcode, int position) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitVarInsn(opcode, position);
    }

    public void emitJump(Loc loc, int opcode, Label branch) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitJumpInsn(opcode, branch);
    }

    public void emitType(Loc loc, int opcode, TypeInfo type) {
        emitType(loc, opcode, type.getByteCodeName());
    }

    public void emitType(Loc loc, int opcode, String byteCodeName) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitTypeInsn(opcode, byteCodeName);
    }

    public void emitIinc(Loc loc, int position, int value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().iinc(position, value);
    }

    public void emit(Loc loc, int opcode) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().visitInsn(opcode);
    }

    public void emit(Loc loc, AsmMethod method) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter()
                .visitMethodInsn(method.opcode, method.definingType, method.function,
                        method.signature.getValue(), method.definerInterface);
    }

    public void emit(Label branch) {
        // Labels record no line number but still flush pending conversions, so a conversion for
        // the preceding value is not placed after a jump target.
        emitPending();
        methodStack.peek().getGeneratorAdapter().visitLabel(branch);
    }

    public void push(Loc loc, String value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, int value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, long value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, double value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    public void push(Loc loc, boolean value) {
        emitLineNumber(loc);
        methodStack.peek().getGeneratorAdapter().push(value);
    }

    void emitUnbox(TypeInfo pendingUnbox) {
        // Only the four basic scalar types produce a conversion call; any other type emits
        // nothing, so the pending state is simply dropped for it.
        switch (pendingUnbox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.longValue());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.doubleValue());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                break;
            default:
        }
    }

    public void emitBox(TypeInfo pendingBox) {
        // Boxes the four basic scalar types through their valueOf methods; any other type emits
        // nothing.
        switch (pendingBox.getBasicType()) {
            case INTEGER:
                emit(Loc._SyntheticLoc(), IntegerMethods.valueOf());
                break;
            case LONG:
                emit(Loc._SyntheticLoc(), LongMethods.valueOf());
                break;
            case DOUBLE:
                emit(Loc._SyntheticLoc(), DoubleMethods.valueOf());
                break;
            case BOOLEAN:
                emit(Loc._SyntheticLoc(), BooleanMethods.valueOf());
                break;
            default:
        }
    }

    public void emitCatchBlock(Label tryStart, Label tryEnd, Label handlerStart, TypeInfo type) {
        methodStack.peek().getGeneratorAdapter()
                .visitTryCatchBlock(tryStart, tryEnd, handlerStart, type.getByteCodeName());
    }

    public void emitFinallyBlock(Label tryStart, Label tryEnd, Label handlerStart) {
        // A null exception type makes the handler catch every throwable, which is how finally
        // handlers are registered in ASM.
        methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(tryStart, tryEnd, handlerStart, null);
    }

    public void emitLocalVariable(String name, TypeInfo type, int position) {
        // Unnamed variables get no debug entry; using one label for both start and end gives the
        // entry a scope of a single point at the current position.
        if (name != null) {
            Label label = new Label();
            emit(label);
            methodStack.peek().getGeneratorAdapter().visitLocalVariable(name, type.getTypeSignature(),
                    null, label, label, position);
        }
    }

    public ProxyMethodTable getProxyMethodTable() {
        return proxyMethodTable;
    }

    public SourceFile getSource() {
        // Both this and getType read the class on top of the class stack, so they need a pushed
        // class.
        return getClassStack().peek().getType().getSourceFile();
    }

    public TypeInfo getType() {
        return getClassStack().peek().getType();
    }

    public VariableVisitor getVariableVisitor() {
        return variableVisitor;
    }

    public boolean setVariableVisitor(VariableVisitor variableVisitor) {
        // Passing null clears the current visitor and returns false; a non-null visitor is
        // installed and true returned only when none is set, and otherwise it is ignored and false
        // returned.
        if (variableVisitor == null) {
            this.variableVisitor = null;
            return false;
        } else if (this.variableVisitor == null) {
            this.variableVisitor = variableVisitor;
            return true;
        }
        return false;
    }
}
