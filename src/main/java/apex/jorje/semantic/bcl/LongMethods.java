/*
 * Describes the built-in Apex Long methods for the semantic layer and provides bytecode call
 * descriptors for converting and using Long values. The METHODS table holds two static valueOf
 * overloads, built from getStaticBuilder. It also holds the instance methods format and intValue
 * and four addError overloads, built from getInstanceBuilder. Every addError form carries
 * AddErrorValidator. The three AsmMethod factories are independent of the table and build a
 * descriptor on each call.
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

public class LongMethods {
    /**
     * A slash-separated internal class name, the form bytecode uses for class references.
     * intValue() below uses it as the owner of its static call, where the other factories use a
     * TypeInfo.
     */
    public static final String LONG_CLASS_REF = "com/salesforce/api/interop/apex/bcl/LongMethods";

    /**
     * Table produced by the initializer's init(). The valueOf entries accept a String or any
     * Object and both declare Long as their return. The addError entries take a String or an
     * Exception message, each with an optional Boolean second argument.
     */
    public static final LazyInitializer<MethodTable> METHODS =
            LazyInitializerFactory.create(
                    new LazyInitializer.Initializer<MethodTable>() {
                        @Override
                        public MethodTable init() {
                            return MethodTableFactory.create(
                                    getStaticBuilder()
                                            .setReturnType(ApexTypeInfo.LONG)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                                            .build(),
                                    getStaticBuilder()
                                            .setReturnType(ApexTypeInfo.LONG)
                                            .setName("valueOf")
                                            .setNamedParameterTypes(ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.STRING)
                                            .setName("format")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.INTEGER)
                                            .setName("intValue")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                                            .setValidators(AddErrorValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.BOOLEAN)
                                            .setValidators(AddErrorValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(ApexTypeInfo.EXCEPTION)
                                            .setValidators(AddErrorValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("addError")
                                            .setNamedParameterTypes(ApexTypeInfo.EXCEPTION, ApexTypeInfo.BOOLEAN)
                                            .setValidators(AddErrorValidator.INSTANCE)
                                            .build()
                            );
                        }
                    });

    /**
     * Private so the class is never instantiated.
     */
    private LongMethods() {}

    /**
     * Shared settings for static entries: built-in, defined on Long, with global static modifiers.
     * Only the two valueOf entries use it.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.LONG)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Shared settings for instance entries; it differs from getStaticBuilder only in using global
     * virtual modifiers.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.LONG)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * Static call on LONG_CLASS_REF that takes a Long and returns Integer, so the Long value is
     * passed as the call's only argument rather than as a receiver.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(LONG_CLASS_REF)
                .setFunction("intValue")
                .setSignature(ApexTypeInfo.INTEGER, ApexTypeInfo.LONG)
                .build();
    }

    /**
     * Static valueOf on the bytecode name of Long that takes a primitive long and returns the Long
     * type, turning a primitive value into its object form.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeName(ApexTypeInfo.LONG)
                .setFunction("valueOf")
                .setSignature(ApexTypeInfo.LONG, PrimitiveTypeInfo.LONG)
                .build();
    }

    /**
     * Virtual longValue on the Long type, with no arguments and a primitive long result; it goes
     * the opposite way from valueOf above.
     */
    public static AsmMethod longValue() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(ApexTypeInfo.LONG)
                .setFunction("longValue")
                .setSignature(PrimitiveTypeInfo.LONG)
                .build();
    }
}
