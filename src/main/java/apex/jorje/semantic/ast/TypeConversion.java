/*
 * Emits bytecode through an Emitter that converts the value on top of the operand stack from one
 * Apex type to another, and reports the outcome as a Conversion. emit checks cases in a fixed
 * order: equal types, an Object target, SObject list to SObject, String-to-Id collections and
 * maps, then a switch over the source and target basic types. Pairs that match none of these fall
 * through to CAST, and emitAndCheckCast adds the CHECKCAST in that case. Most numeric paths share
 * one pattern: DUP and IFNULL jump past the conversion, so a null value reaches the label
 * unchanged.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TypeConversion {

    /**
     * Use this when the result must be verified as newType: nothing is emitted for CAST, so the
     * CHECKCAST here is the only runtime check on that path.
     */
    public static void emitAndCheckCast(Loc loc, Emitter context, TypeInfo oldType, TypeInfo newType) {
        Conversion conversion = emit(loc, context, oldType, newType);
        if (Conversion.CAST == conversion) {
            context.emitType(loc, Opcodes.CHECKCAST, newType);
        }
    }

    /**
     * The label is created fresh for each call and is placed only by branches that jump to it, so
     * it never leaks into another conversion.
     */
    public static Conversion emit(Loc loc, Emitter context, TypeInfo oldType, TypeInfo newType) {
        Label label = new Label();

        if (oldType.equals(newType)) {
            return Conversion.NO;
        } else if (newType.equals(ApexTypeInfo.OBJECT)) {
            // Every reference is already assignable to Object, so YES is returned without emitting
            // any code.
            return Conversion.YES;
        } else if (SObjectTypeInfoUtil.isSObjectList(oldType) && newType.getBasicType() == BasicType.SOBJECT) {
            // An SObject list converted to a single SObject yields its first element, null stays null
            context.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            // IFNULL consumes the duplicate; a null list jumps past the element lookup and stays
            // on the stack as the null result.
            context.emitJump(Loc._SyntheticLoc(), Opcodes.IFNULL, label);
            context.push(loc, newType.getByteCodeName());
            context.emit(loc, ListMethods.getFirstSObjectBytecode());
            context.emit(label);
            return Conversion.YES;
        } else if (isCollectionStringToId(oldType, newType) || isMapStringToId(oldType, newType)) {
            // The call works on a copy together with the pushed target type name, and its result
            // is popped, so the original collection stays on the stack as the converted value;
            // only the call's effect matters.
            context.emit(Loc._SyntheticLoc(), Opcodes.DUP);
            context.push(Loc._SyntheticLoc(), newType.getByteCodeName());
            context.emit(Loc._SyntheticLoc(), SystemMethods.instanceOf());
            context.emit(Loc._SyntheticLoc(), Opcodes.POP);
            return Conversion.YES;
        } else {
            switch (oldType.getBasicType()) {
                case DOUBLE:
                    switch (newType.getBasicType()) {
                        case LONG:
                            // Example for 2.7: the stack becomes [2.7, 2.7], IFNULL pops one copy,
                            // unbox gives double 2.7, D2L truncates it to 2L, and box gives Long
                            // 2; a null skips straight to the label.
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.unbox(oldType);
                            context.emit(loc, Opcodes.D2L);
                            context.box(newType);
                            context.emit(label);
                            return Conversion.YES;
                        case INTEGER:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.emit(loc, DoubleMethods.intValue());
                            context.emit(label);
                            return Conversion.YES;
                        case DECIMAL:
                            // No DUP/IFNULL guard is emitted here, so null input is left to the
                            // called method.
                            context.emit(loc, DecimalMethods.valueOfNullOkDouble());
                            return Conversion.YES;
                    }
                    break;
                case LONG:
                    switch (newType.getBasicType()) {
                        case DOUBLE:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.unbox(oldType);
                            context.emit(loc, Opcodes.L2D);
                            context.box(newType);
                            context.emit(label);
                            return Conversion.YES;
                        case INTEGER:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.emit(loc, LongMethods.intValue());
                            context.emit(label);
                            return Conversion.YES;
                        case DECIMAL:
                            context.emit(loc, DecimalMethods.valueOfLong());
                            return Conversion.YES;
                    }
                    break;
                case INTEGER:
                    switch (newType.getBasicType()) {
                        // Integer to Double and Integer to Long widen the unboxed primitive with
                        // I2D or I2L and rebox it; both are guarded by the same null jump.
                        case DOUBLE:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.unbox(oldType);
                            context.emit(loc, Opcodes.I2D);
                            context.box(newType);
                            context.emit(label);
                            return Conversion.YES;
                        case LONG:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.unbox(oldType);
                            context.emit(loc, Opcodes.I2L);
                            context.box(newType);
                            context.emit(label);
                            return Conversion.YES;
                        case DECIMAL:
                            context.emit(loc, DecimalMethods.valueOfNullOk());
                            return Conversion.YES;
                    }
                    break;
                case DECIMAL:
                    switch (newType.getBasicType()) {
                        case DOUBLE:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            // Decimal targets narrower than Decimal call an instance method on the
                            // value instead of unboxing, so the guard keeps a null receiver from
                            // reaching the call.
                            context.emit(loc, DecimalMethods.doubleValue());
                            context.emit(label);
                            return Conversion.YES;
                        case LONG:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.emit(loc, DecimalMethods.longValue());
                            context.emit(label);
                            return Conversion.YES;

                        case INTEGER:
                            context.emit(loc, Opcodes.DUP);
                            context.emitJump(loc, Opcodes.IFNULL, label);
                            context.emit(loc, DecimalMethods.intValue());
                            context.emit(label);
                            return Conversion.YES;
                    }
                    break;
                case DATE:
                    switch (newType.getBasicType()) {
                        case DATE_TIME:
                            // Date to Datetime has no null guard; the value is passed straight to
                            // the Datetime factory.
                            context.emit(loc, DateTimeMethods.newInstance());
                            return Conversion.YES;
                    }
                    break;
                case STRING:
                    switch (newType.getBasicType()) {
                        case ID:
                            context.emit(loc, IdMethods.valueOfNullOk());
                            return Conversion.YES;
                        default:
                            break;
                    }
                    break;
                case ID:
                    switch (newType.getBasicType()) {
                        case STRING:
                            context.emit(loc, StringMethods.valueOfId());
                            return Conversion.YES;
                        default:
                            break;
                    }
                    break;
                case OBJECT:
                    switch (newType.getBasicType()) {
                        case DOUBLE:
                        case LONG:
                        case INTEGER:
                        case DECIMAL:
                        case DATE:
                        case DATE_TIME:
                        case STRING:
                            // The target's bytecode name is pushed as a second argument, so one
                            // runtime convert call serves every listed scalar target; Id is
                            // excluded and goes through the Id factory instead.
                            context.push(loc, newType.getByteCodeName());
                            context.emit(loc, SystemMethods.convert());
                            return Conversion.YES;
                        case ID:
                            context.emit(loc, IdMethods.valueOfNullOk());
                            return Conversion.YES;
                        default:
                            break;
                    }
                    break;
                case NULL:
                    switch (newType.getBasicType()) {
                        case ID:
                            // A null literal becomes Id through the same factory as String; for
                            // any other target the null needs no code, so NO is returned.
                            context.emit(loc, IdMethods.valueOfNullOk());
                            return Conversion.YES;
                        default:
                            return Conversion.NO;
                    }

                default:
                    break;
            }

            // Reached by every pair no branch handled, for example Date to String; no code has
            // been emitted, and the caller is expected to add a CHECKCAST.
            return Conversion.CAST;
        }
    }

    /**
     * True only for List to List or Set to Set where the source element type is exactly String and
     * the target element type is exactly Id; mixed List and Set pairs do not match.
     */
    private static boolean isCollectionStringToId(final TypeInfo oldType, final TypeInfo newType) {
        return ((oldType.getBasicType() == BasicType.LIST && newType.getBasicType() == BasicType.LIST)
                || (oldType.getBasicType() == BasicType.SET && newType.getBasicType() == BasicType.SET))
                && CollectionTypeInfoUtil.getElementType(oldType).equals(ApexTypeInfo.STRING)
                && CollectionTypeInfoUtil.getElementType(newType).equals(ApexTypeInfo.ID);
    }

    /**
     * Only the map value types are compared; the key types of the two maps are not examined.
     */
    private static boolean isMapStringToId(final TypeInfo oldType, final TypeInfo newType) {
        return oldType.getBasicType() == BasicType.MAP
            && newType.getBasicType() == BasicType.MAP
            && CollectionTypeInfoUtil.getValueType(oldType).equals(ApexTypeInfo.STRING)
            && CollectionTypeInfoUtil.getValueType(newType).equals(ApexTypeInfo.ID);
    }

    /**
     * YES means code was emitted or none was needed for an assignable target, NO means the types
     * are equal or a null needs no change, and CAST means nothing was emitted and the caller must
     * cast.
     */
    public enum Conversion {
        YES,
        NO,
        CAST
    }
}
