/*
 * Defines what the compiler knows about the built-in Double type. METHODS is a table of its
 * Apex-visible methods, built only when first requested. The static and instance builder helpers
 * give every entry the same defining type and BUILT_IN flag and differ only in their modifiers.
 * The AsmMethod factories describe the bytecode calls used to emit code for Double: a static
 * helper for intValue, plus boxing with valueOf and unboxing with doubleValue.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class DoubleMethods {
    /**
     * Slash-separated internal class name that intValue uses as its call target, so that helper is
     * not a method of the boxed type itself.
     */
    public static final String DOUBLE_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DoubleMethods";
    /**
     * valueOf and addError are overloaded, and the parameter types tell the overloads apart:
     * valueOf takes String or Object, and addError takes String or Exception, each with an
     * optional Boolean. Each addError entry attaches AddErrorValidator, so calls to it get that
     * extra check while the other entries get none.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        public MethodTable init() {
            return MethodTableFactory.create(
                    getStaticBuilder().setReturnType(ApexTypeInfo.DOUBLE)
                            .setName("valueOf")
                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                            .build(),
                    getStaticBuilder().setReturnType(ApexTypeInfo.DOUBLE)
                            .setName("valueOf")
                            .setNamedParameterTypes(ApexTypeInfo.OBJECT)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("format")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.INTEGER)
                            .setName("intValue")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.LONG)
                            .setName("longValue")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.LONG)
                            .setName("round")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                            .setValidators(AddErrorValidator.INSTANCE)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.BOOLEAN)
                            .setValidators(AddErrorValidator.INSTANCE)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(ApexTypeInfo.EXCEPTION)
                            .setValidators(AddErrorValidator.INSTANCE)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(ApexTypeInfo.EXCEPTION, ApexTypeInfo.BOOLEAN)
                            .setValidators(AddErrorValidator.INSTANCE)
                            .build()
            );
        }
    });

    /**
     * Only static members, so the class is never instantiated.
     */
    private DoubleMethods() {}

    /**
     * Called once per static table entry, and each entry then adds its own return type, name and
     * parameters on top of these shared settings.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(ApexTypeInfo.DOUBLE)
                    .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Same presets as the static builder except GLOBAL_VIRTUAL, used for the methods called on a
     * Double value.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(ApexTypeInfo.DOUBLE)
                    .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * Emitted as a static call on the helper class. Its signature returns Integer and takes a
     * Double, so the Double value is passed as an argument rather than as a receiver.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningType(DOUBLE_CLASS_REF)
            .setFunction("intValue")
            .setSignature(ApexTypeInfo.INTEGER, ApexTypeInfo.DOUBLE)
            .build();
    }

    /**
     * Boxes a primitive double into a Double. The first signature type is the return type and the
     * rest are parameters, so this takes a primitive double and returns the boxed type.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeName(ApexTypeInfo.DOUBLE)
            .setFunction("valueOf")
            .setSignature(ApexTypeInfo.DOUBLE, PrimitiveTypeInfo.DOUBLE)
            .build();
    }

    /**
     * The reverse of valueOf. It is a virtual call on the boxed value with no arguments and
     * returns a primitive double, so a boxed value can be unboxed before arithmetic.
     */
    public static AsmMethod doubleValue() {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeName(ApexTypeInfo.DOUBLE)
            .setFunction("doubleValue")
            .setSignature(PrimitiveTypeInfo.DOUBLE)
            .build();
    }
}
