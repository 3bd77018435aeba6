/*
 * Declares the built-in Decimal method signatures for call resolution and builds the static
 * runtime-call descriptors used for Decimal conversions, arithmetic and comparison. METHODS
 * collects static valueOf overloads and instance methods, each begun by getStaticBuilder or
 * getInstanceBuilder so it has DECIMAL as defining type, the BUILT_IN flag and static or virtual
 * modifiers. Every AsmMethod factory returns a new invokeStatic descriptor owned by
 * DECIMAL_CLASS_REF, with operands, including what would be the receiver, passed as explicit
 * arguments. All members are static and the constructor is private, so no instance or shared
 * mutable state exists.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL_STATIC;
import static apex.jorje.semantic.ast.modifier.ModifiersConstants.GLOBAL_VIRTUAL;
import static apex.jorje.semantic.symbol.member.method.Generated.BUILT_IN;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.BOOLEAN;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.DECIMAL;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.DOUBLE;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.EXCEPTION;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.INTEGER;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.LONG;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.OBJECT;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.STRING;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.VOID;
import static apex.jorje.semantic.symbol.type.InternalTypeInfo.SYSTEM_ROUNDING_MODE;

import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class DecimalMethods {
    /**
     * Internal slash-separated name of the runtime class that owns every AsmMethod produced here.
     */
    public static final String DECIMAL_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DecimalMethods";

    private DecimalMethods() {}

    /**
     * Table entries are produced by init() of a LazyInitializer; round and setScale each have an
     * overload whose last parameter is SYSTEM_ROUNDING_MODE, an internal type, and divide's
     * three-argument form accepts OBJECT as its third parameter. The four addError overloads are
     * the only entries carrying AddErrorValidator.INSTANCE.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        @Override
        public MethodTable init() {
            return MethodTableFactory.create(
                getStaticBuilder().setReturnType(DECIMAL).setName("valueOf").setNamedParameterTypes(DOUBLE).build(),
                getStaticBuilder().setReturnType(DECIMAL).setName("valueOf").setNamedParameterTypes(LONG).build(),
                getStaticBuilder().setReturnType(DECIMAL).setName("valueOf").setNamedParameterTypes(STRING).build(),
                getInstanceBuilder().setReturnType(DECIMAL).setName("abs").build(),
                getInstanceBuilder().setReturnType(DECIMAL).setName("divide").setNamedParameterTypes(DECIMAL, INTEGER).build(),
                getInstanceBuilder().setReturnType(DECIMAL).setName("divide").setNamedParameterTypes(DECIMAL, INTEGER, OBJECT).build(),
                getInstanceBuilder().setReturnType(DOUBLE).setName("doubleValue").build(),
                getInstanceBuilder().setReturnType(STRING).setName("format").build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("intValue").build(),
                getInstanceBuilder().setReturnType(LONG).setName("longValue").build(),
                getInstanceBuilder().setReturnType(DECIMAL).setName("pow").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("precision").build(),
                getInstanceBuilder().setReturnType(LONG).setName("round").build(),
                getInstanceBuilder().setReturnType(LONG).setName("round").setNamedParameterTypes(SYSTEM_ROUNDING_MODE).build(),
                getInstanceBuilder().setReturnType(INTEGER).setName("scale").build(),
                getInstanceBuilder().setReturnType(DECIMAL).setName("setScale").setNamedParameterTypes(INTEGER).build(),
                getInstanceBuilder().setReturnType(DECIMAL).setName("setScale").setNamedParameterTypes(INTEGER, SYSTEM_ROUNDING_MODE).build(),
                getInstanceBuilder().setReturnType(DECIMAL).setName("stripTrailingZeros").build(),
                getInstanceBuilder().setReturnType(STRING).setName("toPlainString").build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(STRING).setValidators(AddErrorValidator.INSTANCE).build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(STRING, BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(EXCEPTION).setValidators(AddErrorValidator.INSTANCE).build(),
                getInstanceBuilder().setReturnType(VOID).setName("addError").setNamedParameterTypes(EXCEPTION, BOOLEAN).setValidators(AddErrorValidator.INSTANCE).build()
            );
        }
    });

    /**
     * Fresh builder per call preset with BUILT_IN, DECIMAL and GLOBAL_STATIC, used only by the
     * three valueOf overloads.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder().setGenerated(BUILT_IN)
            .setDefiningType(DECIMAL)
            .setModifiers(GLOBAL_STATIC);
    }

    /**
     * Like getStaticBuilder but with GLOBAL_VIRTUAL, marking entries as methods invoked on a
     * Decimal value.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder().setGenerated(BUILT_IN)
            .setDefiningType(DECIMAL)
            .setModifiers(GLOBAL_VIRTUAL);
    }

    /**
     * The Java method name and the runtime function name differ: this targets valueOfNullOk with a
     * LONG argument. valueOfNullOk, valueOfNullOkDouble and this method all call the same runtime
     * name and are told apart only by the argument type (INTEGER, DOUBLE, LONG).
     */
    public static AsmMethod valueOfLong() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("valueOfNullOk").setSignature(DECIMAL, LONG).build();
    }

    /**
     * Targets the runtime function valueOf with a DOUBLE argument, unlike valueOfNullOkDouble,
     * which takes the same argument type but calls valueOfNullOk.
     */
    public static AsmMethod valueOfDouble() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("valueOf").setSignature(DECIMAL, DOUBLE).build();
    }

    public static AsmMethod valueOfNullOkDouble() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("valueOfNullOk").setSignature(DECIMAL, DOUBLE).build();
    }

    /**
     * Targets the runtime function valueOfBytecode, converting a STRING to DECIMAL.
     */
    public static AsmMethod valueOfByteCode() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("valueOfBytecode").setSignature(DECIMAL, STRING).build();
    }

    /**
     * Conversion from a DECIMAL argument to INTEGER; longValue and doubleValue follow the same
     * one-argument shape with LONG and DOUBLE results.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("intValue").setSignature(INTEGER, DECIMAL).build();
    }

    public static AsmMethod longValue() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("longValue").setSignature(LONG, DECIMAL).build();
    }

    public static AsmMethod doubleValue() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("doubleValue").setSignature(DOUBLE, DECIMAL).build();
    }

    /**
     * Binary arithmetic as a static call: both DECIMAL operands are explicit arguments and the
     * result is DECIMAL, so for a + b the call receives a then b. subtract, multiply and divide
     * share this exact shape and differ only in function name.
     */
    public static AsmMethod add() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("add").setSignature(DECIMAL, DECIMAL, DECIMAL).build();
    }

    public static AsmMethod subtract() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("subtract").setSignature(DECIMAL, DECIMAL, DECIMAL).build();
    }

    public static AsmMethod multiply() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("multiply").setSignature(DECIMAL, DECIMAL, DECIMAL).build();
    }

    public static AsmMethod divide() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("divide").setSignature(DECIMAL, DECIMAL, DECIMAL).build();
    }

    /**
     * Unary form: one DECIMAL argument, DECIMAL result.
     */
    public static AsmMethod negate() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("negate").setSignature(DECIMAL, DECIMAL).build();
    }

    /**
     * Compares two DECIMAL arguments and yields INTEGER; there is no compareTo entry in METHODS.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("compareTo").setSignature(INTEGER, DECIMAL, DECIMAL).build();
    }

    /**
     * Named after the runtime function it calls; the INTEGER argument distinguishes it from
     * valueOfLong and valueOfNullOkDouble, which share the same function name.
     */
    public static AsmMethod valueOfNullOk() {
        return AsmMethod.builder().invokeStatic().setDefiningType(DECIMAL_CLASS_REF).setFunction("valueOfNullOk").setSignature(DECIMAL, INTEGER).build();
    }
}
