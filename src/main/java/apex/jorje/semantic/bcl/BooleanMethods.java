/*
 * Serves two purposes for the Boolean type. METHODS is a lazily built table of its Apex surface: a
 * static valueOf and four addError instance overloads. valueOf() and booleanValue() build
 * AsmMethod descriptors that convert between the Boolean type and the primitive boolean in
 * generated bytecode. The two descriptors are inverses of each other: one wraps a primitive and
 * the other unwraps it.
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

public class BooleanMethods {
    public static final String BOOLEAN_CLASS_REF = "com/salesforce/api/interop/apex/bcl/BooleanMethods";

    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory
        .create(new LazyInitializer.Initializer<MethodTable>() {
            @Override
            public MethodTable init() {
                // The Apex valueOf accepts any Object. addError takes a String or an Exception,
                // each with or without a Boolean, which gives four overloads; each overload
                // carries AddErrorValidator.INSTANCE, so calls to it go through that validator.
                return MethodTableFactory.create(
                    getStaticBuilder()
                        .setReturnType(ApexTypeInfo.BOOLEAN)
                        .setName("valueOf")
                        .setNamedParameterTypes(ApexTypeInfo.OBJECT)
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
                        .build());
            }
        });

    private BooleanMethods() {
    }

    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(ApexTypeInfo.BOOLEAN)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Instance entries are GLOBAL_VIRTUAL, not the plain GLOBAL that Blob's instance builder uses.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(ApexTypeInfo.BOOLEAN)
            .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * A static call that takes a primitive boolean and returns a Boolean. The owner uses
     * getByteCodeName rather than getByteCodeMethodName, and a new descriptor is built on each
     * call.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeName(ApexTypeInfo.BOOLEAN)
            .setFunction("valueOf")
            .setSignature(ApexTypeInfo.BOOLEAN, PrimitiveTypeInfo.BOOLEAN)
            .build();
    }

    /**
     * A virtual call with no arguments; the receiver is the Boolean object on the operand stack,
     * and the call leaves a primitive boolean in its place.
     */
    public static AsmMethod booleanValue() {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeName(ApexTypeInfo.BOOLEAN)
            .setFunction("booleanValue")
            .setSignature(PrimitiveTypeInfo.BOOLEAN)
            .build();
    }
}
