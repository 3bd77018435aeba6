/*
 * Describes the methods that the built-in Set type offers, as a MethodTable built on first use,
 * plus one bytecode call descriptor for adding to a set. Every table entry starts from
 * getInstanceBuilder, so all seventeen are built-in, GLOBAL_VIRTUAL and defined on
 * ApexTypeInfo.SET. Each entry then adds its own name, return type, parameter types and, for most
 * of them, an emit signature. Types that involve the element are built from the one ELEMENT_TYPE
 * object, while emit signatures erase the element to OBJECT. The add descriptor repeats the add
 * entry's emit signature, BOOLEAN then OBJECT, so the two agree.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class SetMethods {
    /**
     * Shared type argument for a set's element. The parameters of add, contains and remove, and
     * the element inside elementSet and elementList, all use this one object, so every signature
     * in the table refers to the same argument rather than to separate copies.
     */
    public static final ArgumentTypeInfo ELEMENT_TYPE = new ArgumentTypeInfo();

    /**
     * The table is not assembled in a plain static field initializer. Its construction sits in
     * init and is reached through this LazyInitializer, so reading the ApexTypeInfo constants and
     * building the entries waits for the initializer.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory
            .create(new LazyInitializer.Initializer<MethodTable>() {
                @Override
                public MethodTable init() {
                    // Each of these is built once per init and reused by every List-or-Set
                    // overload below. elementSet is also clone's declared return type, so cloning
                    // a Set of String is typed as a Set of String, not as Object.
                    TypeInfo elementSet = TypeInfoFactory.createSet(ELEMENT_TYPE);
                    TypeInfo elementList = TypeInfoFactory.createList(ELEMENT_TYPE);
                    // Each of addAll, containsAll, removeAll and retainAll is registered twice,
                    // once taking elementList and once taking elementSet. Both overloads share the
                    // same emit signature, BOOLEAN then OBJECT, so they differ in parameter type
                    // but not in emitted name or descriptor. Element parameters are emitted as
                    // OBJECT too: add on a Set of String is declared with ELEMENT_TYPE but emitted
                    // as add taking OBJECT and returning BOOLEAN. clone is the only duck-typed
                    // entry, and its emit signature returns OBJECT while its declared type is
                    // elementSet. clear, isEmpty, size, hashCode and equals carry no emit
                    // signature.
                    return MethodTableFactory
                            .create(getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("add")
                                    .setNamedParameterTypes(ELEMENT_TYPE)
                                    .setEmitSignature("add",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("addAll")
                                    .setNamedParameterTypes(elementList)
                                    .setEmitSignature("addAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("addAll")
                                    .setNamedParameterTypes(elementSet)
                                    .setEmitSignature("addAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.VOID)
                                    .setName("clear")
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(elementSet)
                                    .setName("clone")
                                    .setEmitSignature("clone",
                                            ApexTypeInfo.OBJECT)
                                    .setDuckTyped()
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("contains")
                                    .setNamedParameterTypes(ELEMENT_TYPE)
                                    .setEmitSignature("contains",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("containsAll")
                                    .setNamedParameterTypes(elementList)
                                    .setEmitSignature("containsAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("containsAll")
                                    .setNamedParameterTypes(elementSet)
                                    .setEmitSignature("containsAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("isEmpty")
                                    .setNamedParameterTypes()
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("remove")
                                    .setNamedParameterTypes(ELEMENT_TYPE)
                                    .setEmitSignature("remove",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("removeAll")
                                    .setNamedParameterTypes(elementList)
                                    .setEmitSignature("removeAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("removeAll")
                                    .setNamedParameterTypes(elementSet)
                                    .setEmitSignature("removeAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("retainAll")
                                    .setNamedParameterTypes(elementList)
                                    .setEmitSignature("retainAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("retainAll")
                                    .setNamedParameterTypes(elementSet)
                                    .setEmitSignature("retainAll",
                                            ApexTypeInfo.BOOLEAN,
                                            ApexTypeInfo.OBJECT)
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("size")
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("hashCode")
                                    .build(),

                                    getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("equals")
                                    .setNamedParameterTypes(ApexTypeInfo.OBJECT)
                                    .build());
                }
            }
            );

    /**
     * Private, so the class cannot be instantiated from outside and is used only through its
     * static members.
     */
    private SetMethods() {
    }

    /**
     * Common preset for every Set entry: BUILT_IN generation, SET as the defining type and
     * GLOBAL_VIRTUAL modifiers. Each entry calls this again before adding its own name and types,
     * so all entries start from the same state.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.SET)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * Returns a descriptor for a virtual call named add on the given concrete set type, with a
     * BOOLEAN result and one OBJECT argument. This is the same shape as the add entry's emit
     * signature. The defining type is the caller's setType rather than ApexTypeInfo.SET, so
     * passing a Set of Id and a Set of String gives descriptors that differ only in defining type.
     */
    public static AsmMethod add(TypeInfo setType) {
        // Checked only when the JVM runs with assertions enabled. Without them, a non-SET type
        // passes through unchanged and becomes the defining type.
        assert setType.getBasicType() == BasicType.SET;
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(setType)
                .setFunction("add")
                .setSignature(ApexTypeInfo.BOOLEAN, ApexTypeInfo.OBJECT)
                .build();
    }
}
