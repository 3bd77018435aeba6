/*
 * Emits JVM bytecode through the Emitter to store a value into each kind of variable; the visitor
 * is picked by the variable's accept. Every visit expects the value being assigned to be on the
 * operand stack already. Outside the initial store, the local, field and trigger-field paths load
 * the current value of a final variable and pass it to SystemMethods.checkFinal before writing.
 * Instance stores use IdentifierContext.previous to decide whether a receiver is already on the
 * stack or must be supplied, either as this (slot 0) or as the trigger instance.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ComponentMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import org.objectweb.asm.Opcodes;

public class VariableEmitStoreVisitor implements VariableVisitor<Void> {
    private final Emitter emitter;

    public VariableEmitStoreVisitor(Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public Void visit(LocalInfo info, VariableVisitor.Context context) {
        // Only reassignments of a final local are checked. The slot's current value is loaded and
        // handed to checkFinal, which has to take it off the stack because the following ASTORE
        // must store the assigned value, not the loaded one.
        if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfo.FINAL)) {
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, info.getPosition(emitter));
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
        }

        emitter.emitVar(context.loc, Opcodes.ASTORE, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, VariableVisitor.Context context) {
        // Static fields need no receiver, so only the final check and a PUTSTATIC are emitted.
        if (info.getModifiers().has(ModifierTypeInfo.STATIC)) {
            if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfo.FINAL)) {
                emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETSTATIC, info);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
            }

            emitter.emitField(context.loc, Opcodes.PUTSTATIC, info);
        } else {
            // On a later store the receiver sits above the value. With previous NONE the field is
            // unqualified, so this is pushed, giving [value, this]; otherwise the qualifier is
            // already above the value. SWAP turns either case into [receiver, value], as PUTFIELD
            // needs. An initial store leaves the stack untouched.
            if (!context.isInitialStore) {
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
                }
                emitter.emit(context.loc, Opcodes.SWAP);
            }

            // Trace for a final field: [receiver, value] becomes [value, receiver] after SWAP,
            // [value, receiver, receiver] after DUP and [value, receiver, current] after GETFIELD.
            // Once checkFinal takes current, the last SWAP restores [receiver, value].
            if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfo.FINAL)) {
                emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, info);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
                emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
            }

            emitter.emitField(context.loc, Opcodes.PUTFIELD, info);
        }

        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, VariableVisitor.Context context) {
        // Instance properties get the same receiver handling as instance fields, except that this
        // is pushed for an unqualified property even on an initial store.
        if (!info.getModifiers().has(ModifierTypeInfo.STATIC)) {
            if (context.previous == IdentifierContext.NONE) {
                emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
            }
            if (!context.isInitialStore) {
                emitter.emit(context.loc, Opcodes.SWAP);
            }
        }

        // Unless the emitter asks for raw access, the store goes through the property's setter. A
        // proxy method from the emitter's proxy table is used instead when one is registered for
        // that setter at this location.
        if (!emitter.emitRawProperty()) {
            MethodInfo setter = info.getProperty().getSetter();
            MethodInfo proxy = emitter.getProxyMethodTable().get(context.loc, setter);
            AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : setter.getAsmMethod();
            emitter.emit(context.loc, asmMethod);
        } else {
            // Raw mode writes the backing field directly, with no setter call.
            if (info.getModifiers().has(ModifierTypeInfo.STATIC)) {
                emitter.emitField(context.loc, Opcodes.PUTSTATIC, info);
            } else {
                emitter.emitField(context.loc, Opcodes.PUTFIELD, info);
            }
        }
        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, VariableVisitor.Context context) {
        // first get the trigger instance
        emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
        // The trigger instance is on top here, so DUP keeps a copy for PUTFIELD while GETFIELD
        // reads the current value for checkFinal. Afterwards the stack is back to [value,
        // instance].
        if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfo.FINAL)) {
            emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, info);
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
        }

        // swap the top two elements on the stack since the value to assign is sitting below the instance
        emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
        emitter.emitField(context.loc, Opcodes.PUTFIELD, info);

        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, VariableVisitor.Context context) {
        // On the setter path the trigger instance is pushed and swapped under the value, so the
        // setter receives [instance, value].
        if (!emitter.emitRawProperty()) {
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
            emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
            AsmMethod asmMethod = info.getProperty().getSetter().getAsmMethod();
            emitter.emit(context.loc, asmMethod);
        } else {
            if (info.getModifiers().has(ModifierTypeInfo.STATIC)) {
                emitter.emitField(context.loc, Opcodes.PUTSTATIC, info);
            } else {
                // In raw mode only an unqualified instance store supplies the trigger instance; a
                // qualified one emits PUTFIELD on the stack as it stands.
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.SWAP);
                }

                emitter.emitField(context.loc, Opcodes.PUTFIELD, info);
            }
        }

        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
        // SWAP turns [receiver, value] into [value, receiver]. The field's bytecode name is then
        // pushed on top, and the SObject implementation's setValue method is called with all
        // three.
        emitter.emit(context.loc, Opcodes.SWAP);
        emitter.push(context.loc, info.getByteCodeName());
        emitter.emit(context.loc, info.getImpl().getMethodsForEmit().setValueMethod());
        return null;
    }

    @Override
    public Void visit(VfComponentPropertyInfo info, VariableVisitor.Context context) {
        // <value> to assign on top
        // stack after swap: <value> this
        emitter.emit(context.loc, Opcodes.SWAP);
        emitter.push(context.loc, info.getName());
        emitter.emit(context.loc, ComponentMethods.vfPropSetter(info));
        return null;
    }

    @Override
    public Void visit(FlowInterviewPropertyInfo info, VariableVisitor.Context context) {
        // This has the same shape as the component case, but no name is pushed because the setter
        // is chosen for each property.
        emitter.emit(context.loc, Opcodes.SWAP);
        emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropSetter(info));
        return null;
    }

    @Override
    public Void visit(AuraComponentPropertyInfo info, VariableVisitor.Context context) {
        // Component properties, list peels and load-only fields can't be stored. The store
        // validator reports a semantic error for each of these three kinds.
        throw new UnsupportedOperationException("can't write components");
    }

    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        throw new UnsupportedOperationException("can't write to list peels");
    }

    @Override
    public Void visit(LoadOnlyFieldInfo info, Context context) {
        throw new UnsupportedOperationException("Can not store to a load only field");
    }
}
