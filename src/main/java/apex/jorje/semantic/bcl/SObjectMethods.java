/*
 * Builds the tables of built-in methods that SObject types expose, and the AsmMethod descriptors
 * used to emit calls to them. get(type) lazily assembles instance methods common to all SObject
 * types, adds static accessors when type is a specific SObject type rather than the generic one,
 * and layers that list over any type-specific table found in MAP. MAP is a static registry seeded
 * at class initialization and extendable through putSpecificTypeMethods; unregistered types get an
 * empty table. mapToStatic turns an instance method symbol into a static call on the runtime
 * SObjectMethods class, receiver first.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.SfdcOnlyValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;
import apex.jorje.semantic.util.ListUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;

public class SObjectMethods {
    private SObjectMethods() {
    }

    /**
     * Keyed by type through equals and hashCode; get(type) reads it only when its initializer
     * runs, so a table registered after that is not seen by that initializer.
     */
    private static final Map<TypeInfo, LazyInitializer<MethodTable>> MAP = Maps.newHashMap();

    /**
     * Slash-separated internal name of the runtime class, formed from the built-in prefix.
     */
    public static final String SOBJECT_METHODS_CLASS_REF = PackageConstants.BUILT_IN + "interop/common/apex/runtime/bytecode/SObjectMethods";

    static {
        // Runs once at class initialization, so these two entries are present before any lookup
        // through this class.
        putSpecificTypeMethods(InternalTypeInfo.SOBJECT_BUSINESS_HOURS, BusinessHoursMethods.METHODS);
        putSpecificTypeMethods(InternalTypeInfo.SOBJECT_APPROVAL, ApprovalMethods.METHODS);
    }

    public static LazyInitializer<MethodTable> getSpecificTypeMethods(TypeInfo type) {
        // Unregistered types get a no-op initializer over the empty table, so callers can always
        // call get() on the result without a null check.
        return MAP.containsKey(type) ? MAP.get(type) : LazyInitializerFactory.noop(MethodTableImpl.EMPTY);
    }

    public static void putSpecificTypeMethods(TypeInfo type, LazyInitializer<MethodTable> table) {
        // An existing entry for an equal type is replaced.
        MAP.put(type, table);
    }

    public static LazyInitializer<MethodTable> get() {
        return LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
            @Override
            public MethodTable init() {
                // Delegates to the table for the generic SObject type, built when this outer
                // initializer is first read; that table holds only the instance methods, since the
                // static ones are skipped for the generic type.
                return SObjectMethods.get(ApexTypeInfo.SOBJECT).get();
            }
        });
    }

    /**
     * Each call wraps a new initializer capturing type; the table is built when that initializer
     * is first read, and the two builder helpers below close over the same type.
     */
    public static LazyInitializer<MethodTable> get(final TypeInfo type) {
        return LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {

            // Each call starts a fresh builder for an overridable global instance method defined
            // on the captured type.
            private MethodInfoBuilder getInstanceBuilder() {
                return MethodInfo.builder()
                        .setGenerated(Generated.BUILT_IN)
                        .setDefiningType(type)
                        .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
            }

            // Same as the instance builder but global static, for the accessors added only for
            // specific types.
            private MethodInfoBuilder getStaticBuilder() {
                return MethodInfo.builder()
                        .setGenerated(Generated.BUILT_IN)
                        .setDefiningType(type)
                        .setModifiers(ModifiersConstants.GLOBAL_STATIC);
            }

            @Override
            public MethodTable init() {
                final String clearMethodName = "clear";
                final String addErrorMethodName = "addError";
                final String cloneMethodName = "clone";
                final String getOptionsMethodName = "getOptions";
                final String setOptionsMethodName = "setOptions";
                final String getActiveRecordTypesMethodName = "getActiveRecordTypes";
                final String getActiveRecordTypesByNameMethodName = "getActiveRecordTypesByName";
                final String getDifferingFieldsMethodName = "getDifferingFields";
                final String getInstanceMethodName = "getInstance";
                final String getAllMethodName = "getAll";
                final String getValuesMethodName = "getValues";
                final String getOrgDefaultsMethodName = "getOrgDefaults";
                final String getSObjectTypeMethodName = "getSObjectType";
                final String getMethodName = "get";
                final String putMethodName = "put";
                final String getSObjectMethodName = "getSObject";
                final String putSObjectMethodName = "putSObject";
                final String getSObjectsMethodName = "getSObjects";
                final String getQuickActionName = "getQuickActionName";

                // Both the generic SObject type and specific SObject types have this basic type;
                // the check runs only with assertions enabled.
                assert type.getBasicType() == BasicType.SOBJECT;

                // Collects the instance methods shared by every SObject type, including the
                // generic one; the immutable list keeps this declaration order.
                ImmutableList.Builder<MethodInfo> builder = ImmutableList.builder();
                // Each clone overload is declared to return the receiver's own type but is emitted
                // as returning Object and marked duck-typed, so clone on a specific type
                // type-checks as that type; the overloads take zero to four Booleans. The two
                // addError overloads with a second String carry the TESTING validator, and the
                // record-type and differing-fields methods are limited by SfdcOnlyValidator
                // settings. setOptions is emitted with an Object parameter. get, getSObject and
                // getSObjects take a String or a schema SObject field; put and putSObject take a
                // String or a schema SObject type.
                builder.add(
                    getInstanceBuilder().setReturnType(ApexTypeInfo.VOID).setName(clearMethodName).build(),

                    getInstanceBuilder()
                        .setReturnType(type)
                        .setName(cloneMethodName)
                        .setEmitSignature("clone", ApexTypeInfo.OBJECT)
                        .setDuckTyped()
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(type)
                        .setName(cloneMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.BOOLEAN)
                        .setEmitSignature("clone", ApexTypeInfo.OBJECT, ApexTypeInfo.BOOLEAN)
                        .setDuckTyped()
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(type)
                        .setName(cloneMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                        .setEmitSignature("clone", ApexTypeInfo.OBJECT, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                        .setDuckTyped()
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(type)
                        .setName(cloneMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                        .setEmitSignature("clone", ApexTypeInfo.OBJECT, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                        .setDuckTyped()
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(type)
                        .setName(cloneMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                        .setEmitSignature("clone", ApexTypeInfo.OBJECT, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN, ApexTypeInfo.BOOLEAN)
                        .setDuckTyped()
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName(addErrorMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName(addErrorMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.EXCEPTION)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName(addErrorMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.BOOLEAN)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName(addErrorMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.EXCEPTION, ApexTypeInfo.BOOLEAN)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName(addErrorMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.STRING)
                        .setValidators(SfdcOnlyValidator.TESTING)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName(addErrorMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.STRING, ApexTypeInfo.BOOLEAN)
                        .setValidators(SfdcOnlyValidator.TESTING)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.VOID)
                        .setName(setOptionsMethodName)
                        .setNamedParameterTypes(InternalTypeInfo.DATABASE_DML_OPTIONS)
                        .setEmitSignature("setOptions", ApexTypeInfo.VOID, ApexTypeInfo.OBJECT)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(InternalTypeInfo.DATABASE_DML_OPTIONS)
                        .setName(getOptionsMethodName)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(MapTypeInfo.STRING_TO_ID)
                        .setName(getActiveRecordTypesByNameMethodName)
                        .setValidators(SfdcOnlyValidator.builder().setAllowPrivate().setAllowTrustedApplications().build())
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(MapTypeInfo.ID_TO_STRING)
                        .setName(getActiveRecordTypesMethodName)
                        .setValidators(SfdcOnlyValidator.builder().setAllowPrivate().setAllowTrustedApplications().build())
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(CollectionTypeInfo.STRING_SET)
                        .setName(getDifferingFieldsMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.SOBJECT)
                        .setValidators(SfdcOnlyValidator.builder().setAllowPrivate().build())
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(InternalTypeInfo.SCHEMA_SOBJECT_TYPE)
                        .setName(getSObjectTypeMethodName)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.OBJECT)
                        .setName(getMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.OBJECT)
                        .setName(getMethodName)
                        .setNamedParameterTypes(InternalTypeInfo.SCHEMA_SOBJECT_FIELD)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.SOBJECT)
                        .setName(getSObjectMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.SOBJECT)
                        .setName(getSObjectMethodName)
                        .setNamedParameterTypes(InternalTypeInfo.SCHEMA_SOBJECT_FIELD)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(CollectionTypeInfo.SOBJECT_LIST)
                        .setName(getSObjectsMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(CollectionTypeInfo.SOBJECT_LIST)
                        .setName(getSObjectsMethodName)
                        .setNamedParameterTypes(InternalTypeInfo.SCHEMA_SOBJECT_FIELD)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.OBJECT)
                        .setName(putMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.OBJECT)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.OBJECT)
                        .setName(putMethodName)
                        .setNamedParameterTypes(InternalTypeInfo.SCHEMA_SOBJECT_TYPE, ApexTypeInfo.OBJECT)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.SOBJECT)
                        .setName(putSObjectMethodName)
                        .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.SOBJECT)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.SOBJECT)
                        .setName(putSObjectMethodName)
                        .setNamedParameterTypes(InternalTypeInfo.SCHEMA_SOBJECT_TYPE, ApexTypeInfo.SOBJECT)
                        .build(),

                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.STRING)
                        .setName(getQuickActionName)
                        .build()
                );

                // Only specific SObject types get these static accessors: getInstance with a
                // String, an ID or no argument, getValues with a String list or an ID list,
                // getOrgDefaults, getAll and a static getSObjectType. For a type T, getAll is
                // declared to return a map from String to T built by TypeInfoFactory.createMap,
                // and getInstance, getValues and getOrgDefaults return T itself.
                if (!type.equals(ApexTypeInfo.SOBJECT)) {
                    builder.add(
                        getStaticBuilder()
                            .setReturnType(type)
                            .setName(getInstanceMethodName)
                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                            .build(),

                        getStaticBuilder()
                            .setReturnType(type)
                            .setName(getInstanceMethodName)
                            .setNamedParameterTypes(ApexTypeInfo.ID)
                            .build(),

                        getStaticBuilder()
                            .setReturnType(type)
                            .setName(getInstanceMethodName)
                            .setNamedParameterTypes()
                            .build(),

                        getStaticBuilder()
                            .setReturnType(type)
                            .setName(getValuesMethodName)
                            .setNamedParameterTypes(CollectionTypeInfo.STRING_LIST)
                            .build(),

                        getStaticBuilder()
                            .setReturnType(type)
                            .setName(getValuesMethodName)
                            .setNamedParameterTypes(CollectionTypeInfo.ID_LIST)
                            .build(),

                        getStaticBuilder()
                            .setReturnType(type)
                            .setName(getOrgDefaultsMethodName)
                            .setNamedParameterTypes()
                            .build(),

                        getStaticBuilder()
                            .setReturnType(TypeInfoFactory.createMap(ApexTypeInfo.STRING, type))
                            .setName(getAllMethodName)
                            .setNamedParameterTypes()
                            .build(),

                        getStaticBuilder()
                            .setReturnType(InternalTypeInfo.SCHEMA_SOBJECT_TYPE)
                            .setName(getSObjectTypeMethodName)
                            .setNamedParameterTypes()
                            .build()
                    );
                }

                // Seeding with the registered table reads that initializer's value now, so a
                // type-specific table is built as part of this one; unregistered types seed the
                // empty table.
                MethodTable table = new MultipleMethodTable();
                table.seed(SObjectMethods.getSpecificTypeMethods(type).get());

                // The common methods are combined with the seeded type-specific methods into the
                // table returned for type.
                return MethodTableFactory.create(table, builder.build());
            }
        });
    }

    public static AsmMethod getSObjectsSelectLoop(final TypeInfo type) {
        // Compared by reference, so only these exact String and Object constants are accepted as
        // key types, and only when assertions are enabled.
        assert type == ApexTypeInfo.STRING || type == ApexTypeInfo.OBJECT;

        // Static call on the runtime SObjectMethods class taking the SObject and the key,
        // returning Object.
        return AsmMethod.builder().invokeStatic()
                .setDefiningType(InternalTypeInfo.SOBJECT_METHODS)
                .setFunction("getSObjectsSelectLoop")
                .setSignature(ApexTypeInfo.OBJECT, ApexTypeInfo.SOBJECT, type)
                .build();
    }

    public static AsmMethod mapToStatic(MethodInfo method) {
        // Static methods already have a static descriptor, so theirs is returned unchanged.
        if (method.getModifiers().has(ModifierTypeInfo.STATIC)) {
            return method.getAsmMethod();
        }

        // The emitted return and parameter types come from the emit signature, not the declared
        // ones, and SObject is prepended for the receiver. For the one-Boolean clone, emitted as
        // returning Object with a Boolean parameter, the result is a static call on the runtime
        // class named by the mangled canonical name, taking (SObject, Boolean) and returning
        // Object.
        Signature emitSignature = method.getEmitSignature();
        return AsmMethod.builder()
                .setOpcode(184) // invokestatic
                .setDefiningType(InternalTypeInfo.SOBJECT_METHODS)
                .setFunction(method.getMangledCanonicalName())
                .setSignature(SignatureFactory.create(
                        method.getMangledCanonicalName(),
                        emitSignature.getReturnType(),
                        ListUtil.concat(ApexTypeInfo.SOBJECT, emitSignature.getParameterTypes())))
                .build();
    }

    /**
     * Virtual, no-argument void call on the given type itself, not on the runtime SObjectMethods
     * class.
     */
    public static AsmMethod initializationCompleted(TypeInfo type) {
        return AsmMethod.builder().invokeVirtual()
                .setDefiningType(type)
                .setFunction("initializationCompleted")
                .setSignature(ApexTypeInfo.VOID)
                .build();
    }

    /**
     * Static receiver-first form of addError(String, String): the SObject comes first, then the
     * two Strings.
     */
    public static AsmMethod addErrorOne() {
        return AsmMethod.builder().invokeStatic()
                .setDefiningType(InternalTypeInfo.SOBJECT_METHODS)
                .setFunction("addError")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.SOBJECT, ApexTypeInfo.STRING, ApexTypeInfo.STRING)
                .build();
    }

    /**
     * Same as addErrorOne with a trailing Boolean, matching addError(String, String, Boolean).
     */
    public static AsmMethod addErrorTwo() {
        return AsmMethod.builder().invokeStatic()
                .setDefiningType(InternalTypeInfo.SOBJECT_METHODS)
                .setFunction("addError")
                .setSignature(ApexTypeInfo.VOID, ApexTypeInfo.SOBJECT, ApexTypeInfo.STRING, ApexTypeInfo.STRING, ApexTypeInfo.BOOLEAN)
                .build();
    }
}
