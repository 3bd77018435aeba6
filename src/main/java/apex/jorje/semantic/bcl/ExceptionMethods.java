/*
 * Lists the built-in instance methods of the Apex Exception type for semantic lookup, and gives
 * one bytecode descriptor for reading an exception's message. All fifteen table entries come from
 * the same instance builder, so each one is a GLOBAL_VIRTUAL method defined on EXCEPTION. The
 * table is built only on first request. Besides message, line number, stack trace, type name and
 * cause accessors, the table has a family of getDml methods: getNumDml takes no argument, and each
 * of the others takes an Integer.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class ExceptionMethods {
    /**
     * The getDml methods that take an Integer return several kinds of value: Integer, String, a
     * list of String, a list of SObject fields, or the system status code type from getDmlType.
     * initCause takes an Exception and returns void, and getCause returns an Exception.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        public MethodTable init() {
            return MethodTableFactory.create(
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("getMessage")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.VOID)
                            .setName("setMessage")
                            .setNamedParameterTypes(ApexTypeInfo.STRING)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.INTEGER)
                            .setName("getLineNumber")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("getStackTraceString")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.INTEGER)
                            .setName("getNumDml")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.INTEGER)
                            .setName("getDmlIndex")
                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("getDmlId")
                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("getDmlStatusCode")
                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                            .build(),
                    getInstanceBuilder().setReturnType(CollectionTypeInfo.STRING_LIST)
                            .setName("getDmlFieldNames")
                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                            .build(),
                    getInstanceBuilder().setReturnType(CollectionTypeInfo.SOBJECT_FIELD_LIST)
                            .setName("getDmlFields")
                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("getDmlMessage")
                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                            .build(),
                    getInstanceBuilder().setReturnType(InternalTypeInfo.SYSTEM_STATUS_CODE)
                            .setName("getDmlType")
                            .setNamedParameterTypes(ApexTypeInfo.INTEGER)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.STRING)
                            .setName("getTypeName")
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.VOID)
                            .setName("initCause")
                            .setNamedParameterTypes(ApexTypeInfo.EXCEPTION)
                            .build(),
                    getInstanceBuilder().setReturnType(ApexTypeInfo.EXCEPTION)
                            .setName("getCause")
                            .build()
            );
        }
    });

    /**
     * Only static members, so the class is never instantiated.
     */
    private ExceptionMethods() {}

    /**
     * Exception has no static built-in methods here, so this is the only builder, fixing BUILT_IN,
     * EXCEPTION as defining type and GLOBAL_VIRTUAL for every entry.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                    .setDefiningType(ApexTypeInfo.EXCEPTION)
                    .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }

    /**
     * A virtual call on an EXCEPTION receiver with no arguments that returns String. It matches
     * the getMessage entry in the table, so the emitted call lines up with what semantic checking
     * accepted.
     */
    public static AsmMethod getMessage() {
        return AsmMethod.builder()
            .invokeVirtual()
            .setDefiningType(ApexTypeInfo.EXCEPTION)
            .setFunction("getMessage")
            .setSignature(ApexTypeInfo.STRING)
            .build();
    }
}
