/*
 * Describes the built-in Integer type. METHODS is its Apex-visible method table, built only when
 * first requested. The table has two static valueOf overloads, an instance format and four
 * addError overloads checked by AddErrorValidator. The two builder helpers share the BUILT_IN flag
 * and the defining type and differ only in their modifiers. The two AsmMethod factories describe
 * boxing and unboxing between a primitive int and the Integer type.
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

public class IntegerMethods {
    /**
     * Slash-separated helper class name. Unlike the Double equivalent, no descriptor in this class
     * uses it.
     */
    public static final String INTEGER_CLASS_REF = "com/salesforce/api/interop/apex/bcl/IntegerMethods";
    /**
     * The valueOf overloads differ by parameter type, String or Object. The addError overloads
     * take a String or an Exception, each with an optional Boolean, and each attaches
     * AddErrorValidator so its calls get that extra check.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        public MethodTable init() {
            return MethodTableFactory.create(
                    getStaticBuilder().setReturnType(ApexTypeInfo.INTEGER)
                            .setName("valueOf")
                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                            .build(),
                    getStaticBuilder().setReturnType(ApexTypeInfo.INTEGER)
                            .setName("valueOf")
                            .setNamedParameterTypes(ApexTypeInfo.OBJECT)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("format")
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
    private IntegerMethods() {}

    /**
     * Presets for the two valueOf entries, with GLOBAL_STATIC so they are called on the type
     * itself.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(ApexTypeInfo.INTEGER)
                    .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Presets for format and the addError entries, with GLOBAL_VIRTUAL so they are called on an
     * Integer value.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(ApexTypeInfo.INTEGER)
                    .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * A static call on the boxed type named by its bytecode name. The first signature type is the
     * return type, so this takes a primitive int and returns an Integer.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeName(ApexTypeInfo.INTEGER)
                .setFunction("valueOf")
                .setSignature(ApexTypeInfo.INTEGER, PrimitiveTypeInfo.INTEGER)
                .build();
    }

    /**
     * The reverse of valueOf. It is a virtual call on an Integer receiver with no arguments and
     * returns a primitive int.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(ApexTypeInfo.INTEGER)
                .setFunction("intValue")
                .setSignature(PrimitiveTypeInfo.INTEGER)
                .build();
    }
}
