/*
 * Describes the built-in Id type. It has a lazily built table of Apex-visible methods and two
 * bytecode descriptors for static helper calls on ID_CLASS_REF. The table mixes instance entries
 * from the instance builder with one static valueOf(String) entry from the static builder. The two
 * builders differ only in their modifiers. The descriptors cover comparing two Ids and converting
 * an Object to an Id.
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
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class IdMethods {
    /**
     * Slash-separated internal class name, used as the call target by both compareTo and
     * valueOfNullOk.
     */
    public static final String ID_CLASS_REF = "com/salesforce/api/interop/apex/bcl/IdMethods";
    /**
     * The four addError overloads mirror those on Double and Integer and share AddErrorValidator.
     * equals is declared with a String parameter, not Object. getSObjectType returns the schema
     * SObject type, and valueOf is the only static entry.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        public MethodTable init() {
            return MethodTableFactory.create(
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
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.BOOLEAN)
                            .setName("equals")
                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                            .build(),
                    getInstanceBuilder().setReturnType(InternalTypeInfo.SCHEMA_SOBJECT_TYPE)
                            .setName("getSObjectType")
                            .build(),
                    getStaticBuilder().setReturnType(ApexTypeInfo.ID)
                            .setName("valueOf")
                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                            .build()
            );
        }
    });

    /**
     * Only static members, so the class is never instantiated.
     */
    private IdMethods() {}

    /**
     * Used only for valueOf, giving it GLOBAL_STATIC so it is called on the type rather than on an
     * Id value.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(ApexTypeInfo.ID)
                    .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Used for every instance entry, giving each one GLOBAL_VIRTUAL with ID as the defining type.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(ApexTypeInfo.ID)
                    .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * A static helper call that takes two Ids and a Boolean and returns an Integer. The call site
     * must push both operands and the flag in that order.
     */
    public static AsmMethod compareTo() {
        return AsmMethod.builder()
            .setDefiningType(ID_CLASS_REF)
            .setFunction("compareTo")
            .setSignature(ApexTypeInfo.INTEGER, ApexTypeInfo.ID, ApexTypeInfo.ID, ApexTypeInfo.BOOLEAN)
            .invokeStatic()
            .build();
    }

    /**
     * A static helper call that takes any Object and returns an Id, so the argument needs no cast
     * to String first.
     */
    public static AsmMethod valueOfNullOk() {
        return AsmMethod.builder()
            .setDefiningType(ID_CLASS_REF)
            .setFunction("valueOfNullOk")
            .setSignature(ApexTypeInfo.ID, ApexTypeInfo.OBJECT)
            .invokeStatic()
            .build();
    }
}
