/*
 * Describes the built-in instance methods of the Apex Map type for the semantic layer, and gives a
 * bytecode call descriptor for map insertion. Key and value positions use two shared placeholder
 * types, and the map, key set and value list types built inside init wrap them. Every entry,
 * including the one from putMethod, starts from getInstanceBuilder, so all are built-in,
 * Map-defined and global virtual. Several entries add an emit signature that uses Object where the
 * declared types depend on the key or value type. put(mapType) describes the bytecode call with
 * the same Object shape as putMethod's emit signature.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.SObjectCollectionValidator;
import apex.jorje.semantic.bcl.validators.SfdcOnlyValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class MapMethods {
    /**
     * Placeholder for the map's key type. It is the parameter type of containsKey, get, getId,
     * remove and put, and the element type of the set returned by keySet.
     */
    public static final ArgumentTypeInfo KEY_TYPE = new ArgumentTypeInfo();
    /**
     * Placeholder for the map's value type. It is the declared return of get, getId, remove and
     * put, and the element type of the list returned by values.
     */
    public static final ArgumentTypeInfo VALUE_TYPE = new ArgumentTypeInfo();
    /**
     * Table produced by the initializer's init(); the put entry comes from putMethod rather than
     * an inline builder chain. putAll has two overloads, one taking a map of the same key and
     * value types and one taking an SObject list. Both emit the same putAll(Object) void call.
     */
    public static final LazyInitializer<MethodTable> METHODS =
            LazyInitializerFactory.create(
                    new LazyInitializer.Initializer<MethodTable>() {
                        @Override
                        public MethodTable init() {
                            // A map of the two placeholder types. It is the putAll parameter and
                            // the declared return of clone and deepClone, so copying a map keeps
                            // its key and value types.
                            TypeInfo mapType = TypeInfoFactory.createMap(KEY_TYPE, VALUE_TYPE);
                            // A set of the key type, used as the declared return of keySet; that
                            // entry's emit signature returns plain Object.
                            TypeInfo keySet = TypeInfoFactory.createSet(KEY_TYPE);
                            // A list of the value type, used as the declared return of values;
                            // that entry's emit signature returns a list of Object instead.
                            TypeInfo valueList = TypeInfoFactory.createList(VALUE_TYPE);

                            // clone and deepClone are duck typed and emit an Object return.
                            // deepClone and getSObjectType carry SObjectCollectionValidator, and
                            // getId is checked by SfdcOnlyValidator.TESTING. containsKey and
                            // remove emit Object for the key, and remove also emits an Object
                            // result.
                            return MethodTableFactory.create(
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("clear")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(mapType)
                                            .setName("clone")
                                            .setEmitSignature("clone", ApexTypeInfo.OBJECT)
                                            .setDuckTyped()
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.BOOLEAN)
                                            .setName("containsKey")
                                            .setNamedParameterTypes(KEY_TYPE)
                                            .setEmitSignature("containsKey", ApexTypeInfo.BOOLEAN, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(mapType)
                                            .setName("deepClone")
                                            .setEmitSignature("deepClone", ApexTypeInfo.OBJECT)
                                            .setDuckTyped()
                                            .setValidators(SObjectCollectionValidator.INSTANCE)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(VALUE_TYPE)
                                            .setName("get")
                                            .setNamedParameterTypes(KEY_TYPE)
                                            .setEmitSignature("containsKey", ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(VALUE_TYPE)
                                            .setName("getId")
                                            .setNamedParameterTypes(KEY_TYPE)
                                            .setEmitSignature("getId", ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
                                            .setValidators(SfdcOnlyValidator.TESTING)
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
                                            .setReturnType(keySet)
                                            .setName("keySet")
                                            .setEmitSignature("keySet", ApexTypeInfo.OBJECT)
                                            .build(),
                                    putMethod(KEY_TYPE, VALUE_TYPE),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("putAll")
                                            .setNamedParameterTypes(mapType)
                                            .setEmitSignature("putAll", ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.VOID)
                                            .setName("putAll")
                                            .setNamedParameterTypes(CollectionTypeInfo.SOBJECT_LIST)
                                            .setEmitSignature("putAll", ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(VALUE_TYPE)
                                            .setName("remove")
                                            .setNamedParameterTypes(KEY_TYPE)
                                            .setEmitSignature("remove", ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(ApexTypeInfo.INTEGER)
                                            .setName("size")
                                            .build(),
                                    getInstanceBuilder()
                                            .setReturnType(valueList)
                                            .setName("values")
                                            .setEmitSignature("values", CollectionTypeInfo.OBJECT_LIST)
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
     * Private so the class is never instantiated.
     */
    private MapMethods() {}

    /**
     * Shared settings for every table entry and for putMethod: built-in, Map as the defining type,
     * and global virtual modifiers.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.MAP)
                .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * Builds the put entry for the given key and value parameter types. The return type is always
     * VALUE_TYPE, whatever types are passed, and the emit signature is fixed to (Object, Object)
     * returning Object. The table calls it with the two placeholders, which gives put(KEY_TYPE,
     * VALUE_TYPE) returning VALUE_TYPE.
     */
    public static MethodInfo putMethod(TypeInfo keyType, TypeInfo valueType) {
        return getInstanceBuilder()
                .setReturnType(VALUE_TYPE)
                .setName("put")
                .setNamedParameterTypes(keyType, valueType)
                .setEmitSignature("put", ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Virtual put call on mapType with two Object arguments and an Object result, the same shape
     * as the emit signature in putMethod above.
     */
    public static AsmMethod put(TypeInfo mapType) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningType(mapType)
                .setFunction("put")
                .setSignature(ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
                .build();
    }
}
