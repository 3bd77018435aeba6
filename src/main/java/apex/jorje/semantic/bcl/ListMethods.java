/*
 * Describes the built-in instance methods of the Apex List type for the semantic layer, and
 * supplies descriptors for the bytecode calls that list code is emitted as. The METHODS table
 * records each Apex-visible method with its name, its parameter types and its return type. Some
 * entries also carry an emit signature, which uses widened Object types where the declared types
 * depend on the element type. Every table entry starts from getInstanceBuilder, so all entries
 * share the built-in, List-defined, global virtual settings. The AsmMethod factories work apart
 * from the table: each builds a call descriptor for a list type it is given, except
 * getFirstSObjectBytecode, which always uses the plain List type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.SObjectCollectionValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

/**
 * A static holder that pairs the semantic method table with bytecode call descriptors; it keeps no
 * per-instance state.
 */
public class ListMethods {
    /**
     * A single placeholder that stands for the list's element type. Every entry that mentions the
     * element (add, get, remove, set) refers to this one shared instance, and the set and list
     * types built in init wrap it too, so all element positions name the same argument type.
     */
    public static final ArgumentTypeInfo ELEMENT_TYPE = new ArgumentTypeInfo();
    /**
     * Built through LazyInitializerFactory from the anonymous initializer below, so the table
     * comes from its init() method rather than being written straight into the field. Overloads
     * sit next to each other: the two add forms, the two addAll forms and the four deepClone
     * forms.
     */
    public static final LazyInitializer<MethodTable> METHODS =
            LazyInitializerFactory.create(
                    new LazyInitializer.Initializer<MethodTable>() {
                        @Override
                        public MethodTable init() {
                            // A set of the element type, used only as the parameter of the second
                            // addAll overload, so a list accepts a set that holds the same element
                            // type.
                            TypeInfo elementSet = TypeInfoFactory.createSet(ELEMENT_TYPE);
                            // A list of the element type. It is the parameter of the first addAll
                            // and the declared return of clone and of every deepClone form, so
                            // cloning a list of some element type is typed as a list of that same
                            // element type.
                            TypeInfo elementList = TypeInfoFactory.createList(ELEMENT_TYPE);

                            // Where setEmitSignature appears, the emitted call uses Object in
                            // place of element-dependent types. For example, get(Integer) declares
                            // the element type but emits Object, and set emits (Integer, Object).
                            // Both addAll overloads emit the same addAll(Object) void call, so a
                            // list argument and a set argument map to one bytecode method. clone
                            // and deepClone are marked duck typed and emit an Object return, while
                            // their declared return is the element list. The deepClone overloads
                            // take zero to three Boolean flags; they and getSObjectType carry
                            // SObjectCollectionValidator.
                            return MethodTableFactory.create(
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.OBJECT)
                                            .setName("add")
                                            .setNamedParameterTypes(ELEMENT_TYPE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("add")
                                            .setNamedParameterTypes(ApexTypeInfo.INTEGER, ELEMENT_TYPE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("addAll")
                                            .setNamedParameterTypes(elementList)
                                            .setEmitSignature("addAll", ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("addAll")
                                            .setNamedParameterTypes(elementSet)
                                            .setEmitSignature("addAll", ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("clear")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(elementList)
                                            .setName("clone")
                                            .setEmitSignature("clone", ApexTypeInfo.OBJECT)
                                            .setDuckTyped()
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(elementList)
                                            .setName("deepClone")
                                            .setEmitSignature("deepClone", ApexTypeInfo.OBJECT)
                                            .setDuckTyped()
                                            .setValidators(SObjectCollectionValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(elementList)
                                            .setName("deepClone")
                                            .setNamedParameterTypes(ApexTypeInfo.BOOLEAN)
                                            .setEmitSignature("deepClone", ApexTypeInfo.OBJECT, ApexTypeInfo.BOOLEAN)
                                            .setDuckTyped()
                                            .setValidators(SObjectCollectionValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(elementList)
                                            .setName("deepClone")
                                            .setNamedParameterTypes(ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                                            .setEmitSignature("deepClone", ApexTypeInfo.OBJECT, ApexTypeInfo.BOOLEAN,
                                                    ApexTypeInfo.BOOLEAN)
                                            .setDuckTyped()
                                            .setValidators(SObjectCollectionValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(elementList)
                                            .setName("deepClone")
                                            .setNamedParameterTypes(ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN,
                                                    ApexTypeInfo.BOOLEAN)
                                            .setEmitSignature("deepClone", ApexTypeInfo.OBJECT, ApexTypeInfo.BOOLEAN,
                                                    ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                                            .setDuckTyped()
                                            .setValidators(SObjectCollectionValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ELEMENT_TYPE)
                                            .setName("get")
                                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                            .setEmitSignature("get", ApexTypeInfo.OBJECT, ApexTypeInfo.INTEGER)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(InternalTypeInfo.SCHEMA_SOBJECT_TYPE)
                                            .setName("getSObjectType")
                                            .setValidators(SObjectCollectionValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.BOOLEAN)
                                            .setName("isEmpty")
                                            .setNamedParameterTypes()
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(InternalTypeInfo.SYSTEM_ITERATOR)
                                            .setName("iterator")
                                            .setNamedParameterTypes()
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ELEMENT_TYPE)
                                            .setName("remove")
                                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                                            .setEmitSignature("remove", ApexTypeInfo.OBJECT, ApexTypeInfo.INTEGER)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("set")
                                            .setNamedParameterTypes(ApexTypeInfo.INTEGER, ELEMENT_TYPE)
                                            .setEmitSignature("set", ApexTypeInfo.VOID, ApexTypeInfo.INTEGER, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.INTEGER)
                                            .setName("size")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("sort")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.INTEGER)
                                            .setName("hashCode")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.BOOLEAN)
                                            .setName("equals")
                                            .setNamedParameterTypes(ApexTypeInfo.OBJECT)
                                            .build()
                            );
                        }
                    });

    /**
     * Private so the class is never instantiated; all members are static.
     */
    private ListMethods() {}

    /**
     * Applies the settings that every table entry shares: built-in origin, List as the defining
     * type, and global virtual modifiers. Each entry calls this and then adds its own name and
     * types, plus any emit signature, validators or duck typing it needs.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.LIST)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * Descriptor for a virtual addNoReturn call on listType that takes one Object. Unlike add
     * below, its signature has no return value.
     */
    public static AsmMethod addNoReturn(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(listType)
                .setFunction("addNoReturn")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Descriptor for the virtual add call, with one Object argument and an Object result. This is
     * the same shape as the table's add(element) entry, which also declares an Object return.
     */
    public static AsmMethod add(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(listType)
                .setFunction("add")
                .setSignature(ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Virtual getBytecode call on listType: an Integer index goes in and the result is typed
     * Object, not the element type.
     */
    public static AsmMethod getByteCode(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(listType)
                .setFunction("getBytecode")
                .setSignature(ApexTypeInfo.OBJECT, ApexTypeInfo.INTEGER)
                .build();
    }

    /**
     * Virtual setBytecode call that takes an Integer index and an Object value and returns void.
     * It has the same argument shape as the emit signature of the table's set entry.
     */
    public static AsmMethod setByteCode(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(listType)
                .setFunction("setBytecode")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.INTEGER, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Virtual readonly call on listType, with no arguments and a void return.
     */
    public static AsmMethod readonly(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(listType)
                .setFunction("readonly")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    /**
     * Virtual addAll taking one Object and returning void, matching the emit signature that both
     * addAll table entries share.
     */
    public static AsmMethod addAll(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(listType)
                .setFunction("addAll")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Unlike the other factories, the defining type is fixed to the plain List type rather than
     * passed in; the call takes a String and returns SObject.
     */
    public static AsmMethod getFirstSObjectBytecode() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(ApexTypeInfo.LIST)
                .setFunction("getFirstSObjectBytecode")
                .setSignature(ApexTypeInfo.SOBJECT, ApexTypeInfo.STRING)
                .build();
    }

    /**
     * Both the defining type and the return type come from the caller, so this one factory can
     * describe iterator on different owner types; the call takes no arguments.
     */
    public static AsmMethod iterator(TypeInfo definingType, TypeInfo returnType) {
        return AsmMethod.builder()
                .setDefiningType(definingType)
                .setFunction("iterator")
                .setSignature(returnType)
                .invokeVirtual()
                .build();
    }

    /**
     * Same shape as iterator above, but with the function name chunkIterator and one Boolean
     * argument; the defining and return types again come from the caller.
     */
    public static AsmMethod chunkIterator(TypeInfo definingType, TypeInfo returnType) {
        return AsmMethod.builder()
                .setDefiningType(definingType)
                .setFunction("chunkIterator")
                .setSignature(returnType, ApexTypeInfo.BOOLEAN)
                .invokeVirtual()
                .build();
    }

    /**
     * The JVM names constructors <init> and calls them with invokespecial. The void signature with
     * no parameters describes the no-argument constructor of listType.
     */
    public static AsmMethod constructor(TypeInfo listType) {
        return AsmMethod.builder()
                .invokeSpecial()
                .setDefiningType(listType)
                .setFunction("<init>")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }
}
