/*
 * Describes the members every type inherits from the root Object type in two forms. The first is
 * AsmMethod descriptors for invokespecial calls to constructors, equals and hashCode. The second
 * is a lazily built MethodTable of built-in, global virtual MethodInfo symbols defined on Object.
 * The hashCode and equals symbols are cached in static fields, so once built, the table and direct
 * callers of their getters share the same instances.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class ObjectMethods {

    private ObjectMethods() {
    }

    /** {@apex.doc Descriptor for {@code Object <init>()}} */
    public static AsmMethod constructor(TypeInfo type, TypeInfo... params) {
        // With no params this is the no-argument constructor; for example constructor(t,
        // ApexTypeInfo.STRING) describes a void <init> on t taking one String.
        return AsmMethod.builder().invokeSpecial()
                .setDefiningType(type)
                .setFunction("<init>")
                .setSignature(ApexTypeInfo.VOID, params)
                .build();
    }

    /** {@apex.doc Descriptor for the {@code Boolean equals(Object)} bridge} */
    public static AsmMethod equalsBridge(TypeInfo classType, String function) {
        // The check ignores case, so any spelling of equals passes and that exact spelling becomes
        // the emitted function name; it runs only when assertions are enabled.
        assert "equals".equalsIgnoreCase(function);
        return AsmMethod.builder().invokeSpecial()
                .setDefiningType(classType)
                .setFunction(function)
                .setSignature(ApexTypeInfo.BOOLEAN, ApexTypeInfo.OBJECT)
                .build();
    }

    /**  {@apex.doc Descriptor for {@code Boolean java.lang.Object.equals(Object)}} */
    public static AsmMethod javaEquals() {
        // Unlike equalsBridge, the return type here is the primitive Boolean and the owner is
        // always Object, so this targets the Java-level method rather than a class's bridge.
        return AsmMethod.builder().invokeSpecial()
                .setDefiningType(ApexTypeInfo.OBJECT)
                .setFunction("equals")
                .setSignature(PrimitiveTypeInfo.BOOLEAN, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * {@apex.doc Descriptor for the {@code Integer hashCode()} bridge}
     */
    public static AsmMethod hashCodeBridge(TypeInfo classType, String function) {
        // Like the equals check, this accepts any letter case, keeps the given spelling and runs
        // only with assertions enabled.
        assert "hashCode".equalsIgnoreCase(function);
        return AsmMethod.builder().invokeSpecial()
                .setDefiningType(classType)
                .setFunction(function)
                .setSignature(ApexTypeInfo.INTEGER)
                .build();
    }

    /**  {@apex.doc Descriptor for {@code Integer java.lang.Object.hashCode()}} */
    public static AsmMethod javaHashCode() {
        // Returns the primitive Integer, where hashCodeBridge returns the Apex Integer.
        return AsmMethod.builder().invokeSpecial()
                .setDefiningType(ApexTypeInfo.OBJECT)
                .setFunction("hashCode")
                .setSignature(PrimitiveTypeInfo.INTEGER)
                .build();
    }

    /**
     * Built on first get; the two cached getters are called here, so building the table also fills
     * HASH_CODE_METHOD and EQUALS_METHOD.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        @Override
        public MethodTable init() {
            return MethodTableFactory.create(
                    getBuilder().setReturnType(ApexTypeInfo.STRING).setName("toString").build(),
                    getHashCodeMethod(),
                    getEqualsMethod(),
                    getBuilder().setReturnType(ApexTypeInfo.VOID).setName("<init>").build()
            );
        }
    });
    private static MethodInfo HASH_CODE_METHOD = null;
    /**
     * Builds the symbol on the first call and stores it; later calls return the stored instance.
     */
    public static MethodInfo getHashCodeMethod() {
        return HASH_CODE_METHOD == null
            ? (HASH_CODE_METHOD = getBuilder().setReturnType(ApexTypeInfo.INTEGER).setName("hashCode").build())
            : HASH_CODE_METHOD;
    }

    private static MethodInfo EQUALS_METHOD = null;
    public static MethodInfo getEqualsMethod() {
        return EQUALS_METHOD == null
            ? (EQUALS_METHOD = getBuilder().setReturnType(ApexTypeInfo.BOOLEAN).setName("equals").setNamedParameterTypes(ApexTypeInfo.OBJECT).build())
            : EQUALS_METHOD;
    }

    /**
     * Each call returns a new builder, so the name and return type set for one entry do not carry
     * into the next.
     */
    private static MethodInfoBuilder getBuilder() {
        return MethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(ApexTypeInfo.OBJECT)
            .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }
}
