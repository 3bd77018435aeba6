/*
 * Defines the built-in methods every enum value exposes, plus the bytecode descriptors used to
 * emit code for enums. The Apex-visible table holds only two instance methods, name and ordinal,
 * both defined on the ENUM base type. The AsmMethod factories cover name, ordinal, a static
 * valueOf lookup and the enum constructor. name and ordinal use invokeSpecial rather than a
 * virtual call.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class EnumMethods {
    /**
     * Only these two entries are visible to Apex code. valueOf and the constructor below exist
     * only as bytecode descriptors.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        public MethodTable init() {
            return MethodTableFactory.create(
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("name")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.INTEGER)
                            .setName("ordinal")
                            .build()
            );
        }
    });

    /**
     * Only static members, so the class is never instantiated.
     */
    private EnumMethods() {}

    /**
     * Every enum method is a GLOBAL_VIRTUAL instance method on the ENUM base type, so the table
     * has no static builder.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(InternalTypeInfo.ENUM)
                    .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * A non-virtual call bound to ENUM that returns a primitive int, not the boxed Integer the
     * Apex table declares.
     */
    public static AsmMethod ordinal() {
        return AsmMethod.builder()
            .invokeSpecial()
            .setDefiningType(InternalTypeInfo.ENUM)
            .setFunction("ordinal")
            .setSignature(PrimitiveTypeInfo.INTEGER)
            .build();
    }

    /**
     * Also bound non-virtually to ENUM, and returns the String type that the table entry declares.
     */
    public static AsmMethod name() {
        return AsmMethod.builder()
            .invokeSpecial()
            .setDefiningType(InternalTypeInfo.ENUM)
            .setFunction("name")
            .setSignature(ApexTypeInfo.STRING)
            .build();
    }

    /**
     * A static lookup on ENUM that takes a class and a String name. It returns the ENUM base
     * type, so the result needs a cast to the given enum type.
     */
    public static AsmMethod valueOf(TypeInfo enumType) {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningType(InternalTypeInfo.ENUM)
            .setFunction("valueOf")
            .setSignature(InternalTypeInfo.ENUM, InternalTypeInfo.CLASS, ApexTypeInfo.STRING)
            .build();
    }

    /**
     * Targets the ENUM base type's own constructor.
     */
    public static AsmMethod constructor() {
        return constructor(InternalTypeInfo.ENUM);
    }

    /**
     * enumType chooses which class's constructor is called. The signature returns void and takes a
     * String and a primitive int, so the call site must push those two values in that order.
     */
    public static AsmMethod constructor(TypeInfo enumType) {
        return AsmMethod.builder()
            .invokeSpecial()
            .setDefiningType(enumType)
            .setFunction("<init>")
            .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.STRING, PrimitiveTypeInfo.INTEGER)
            .build();
    }
}
