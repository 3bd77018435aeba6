/*
 * Describes one bytecode method call target: the invoke opcode, the owning type's name, the method
 * name, its signature and whether the owner is an interface. Values are collected in the nested
 * Builder and copied into final fields by the private constructor, so an AsmMethod cannot be
 * changed after build(). A caller sets the owner, function and signature and picks an opcode
 * through invoke, invokeVirtual, invokeStatic, invokeSpecial, invokeInterface or setOpcode.
 * build() then asserts that all four required values were given.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import org.objectweb.asm.Opcodes;

import java.util.Arrays;
import java.util.List;

public class AsmMethod {

    /**
     * JVM special method names for a class's static initializer and for a constructor.
     */
    public static final String STATIC_INIT = "<clinit>";
    public static final String INIT = "<init>";

    /**
     * One of the Opcodes INVOKE* values; 0 means unset, and build() asserts against it.
     */
    public final int opcode;
    public final String definingType;
    public final String function;
    public final Signature signature;
    /**
     * True when the owner was given as an INTERFACE-kind TypeInfo or when invokeInterface() was
     * called.
     */
    public final boolean definerInterface;

    private AsmMethod(AsmMethod.Builder builder) {
        this.opcode = builder.opcode;
        this.definingType = builder.definingType;
        this.function = builder.function;
        this.signature = builder.signature;
        this.definerInterface = builder.definerInterface;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int opcode;
        private String definingType;
        private String function;
        private Signature signature;
        private boolean definerInterface = false;

        private Builder() {
        }

        /**
         * Uses the type's getByteCodeMethodName form and recomputes definerInterface from its unit
         * type. Calling this after invokeInterface() with a non-interface type turns the flag back
         * to false, so the order of calls matters.
         */
        public AsmMethod.Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType.getByteCodeMethodName();
            definerInterface = definingType.getUnitType() == UnitType.INTERFACE;
            return this;
        }

        /**
         * Same as setDefiningType(TypeInfo), but stores the getByteCodeName form of the type
         * instead.
         */
        public AsmMethod.Builder setDefiningTypeAsByteCodeName(TypeInfo definingType) {
            this.definingType = definingType.getByteCodeName();
            definerInterface = definingType.getUnitType() == UnitType.INTERFACE;
            return this;
        }

        /**
         * Takes the owner name as given and leaves definerInterface as it was.
         */
        public AsmMethod.Builder setDefiningType(String definingType) {
            this.definingType = definingType;
            return this;
        }

        public AsmMethod.Builder setFunction(String function) {
            this.function = function;
            return this;
        }

        public AsmMethod.Builder setSignature(TypeInfo returnType, TypeInfo... paramTypes) {
            return setSignature(returnType, Arrays.asList(paramTypes));
        }

        /**
         * The signature is created with an empty name because the method name is carried
         * separately in function.
         */
        public AsmMethod.Builder setSignature(TypeInfo returnType, List<TypeInfo> paramTypes) {
            this.signature = SignatureFactory.create("", returnType, paramTypes);
            return this;
        }

        public AsmMethod.Builder setSignature(Signature signature) {
            this.signature = signature;
            return this;
        }

        public AsmMethod.Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        /**
         * Maps STATIC, VIRTUAL and SPECIAL to their opcodes; any other InvocationType throws
         * UnsupportedOperationException, so interface calls must use invokeInterface() directly.
         */
        public AsmMethod.Builder invoke(InvocationType invocationType) {
            AsmMethod.Builder builder = this;
            switch (invocationType) {
                case STATIC:
                    return builder.invokeStatic();
                case VIRTUAL:
                    return builder.invokeVirtual();
                case SPECIAL:
                    return builder.invokeSpecial();
                default:
                    throw new UnsupportedOperationException(
                            AsmMethod.Builder.class.getSimpleName() + " doesn't support these?");
            }
        }

        public AsmMethod.Builder invokeVirtual() {
            return setOpcode(Opcodes.INVOKEVIRTUAL);
        }

        public AsmMethod.Builder invokeStatic() {
            return setOpcode(Opcodes.INVOKESTATIC);
        }

        public AsmMethod.Builder invokeSpecial() {
            return setOpcode(Opcodes.INVOKESPECIAL);
        }

        /**
         * Also forces definerInterface to true, whatever owner was set.
         */
        public AsmMethod.Builder invokeInterface() {
            this.definerInterface = true;
            return setOpcode(Opcodes.INVOKEINTERFACE);
        }

        /**
         * These checks run only when assertions are enabled; without them a missing value reaches
         * the AsmMethod as null or opcode 0.
         */
        public AsmMethod build() {
            assert opcode != 0;
            assert definingType != null;
            assert function != null;
            assert signature != null;

            return new AsmMethod(this);
        }
    }
}
