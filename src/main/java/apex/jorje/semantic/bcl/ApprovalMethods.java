/*
 * Describes the built-in static methods of the System approval type as a method table the semantic
 * layer can look up, built only when the METHODS initializer runs. init() first creates the list
 * types for requests, responses and work-item action results, then registers six overloads. Every
 * entry starts from getStaticBuilder, so all of them share the defining type, the BUILT_IN marker
 * and the global static modifiers.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class ApprovalMethods {
    /**
     * Package-private holder for the approval table; the table is produced by init() through the
     * LazyInitializer rather than when the class loads.
     */
    static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
        @Override
        public MethodTable init() {
            // The list types are built inside init, so they exist only once the table itself is
            // being built.
            final TypeInfo listRequest = TypeInfoFactory.createList(InternalTypeInfo.APPROVAL_PROCESS_REQUEST);
            final TypeInfo listResponse = TypeInfoFactory.createList(InternalTypeInfo.APPROVAL_PROCESS_RESPONSE);
            final TypeInfo listActionResult =
                TypeInfoFactory.createList(InternalTypeInfo.APPROVAL_DESCRIBE_WORKITEM_ACTION_RESULT);

            // process has a single-request and a list form, each with and without a trailing
            // Boolean, which gives four overloads; describeWorkitemActions returns a list of
            // results for a list of IDs and a single result for a single ID.
            return MethodTableFactory.create(
                getStaticBuilder().setReturnType(InternalTypeInfo.APPROVAL_PROCESS_RESPONSE)
                    .setName("process").setNamedParameterTypes(InternalTypeInfo.APPROVAL_PROCESS_REQUEST)
                    .build(),
                getStaticBuilder().setReturnType(InternalTypeInfo.APPROVAL_PROCESS_RESPONSE)
                    .setName("process").setNamedParameterTypes(InternalTypeInfo.APPROVAL_PROCESS_REQUEST,
                        ApexTypeInfo.BOOLEAN)
                    .build(),
                getStaticBuilder().setReturnType(listResponse)
                    .setName("process").setNamedParameterTypes(listRequest)
                    .build(),
                getStaticBuilder().setReturnType(listResponse)
                    .setName("process").setNamedParameterTypes(listRequest, ApexTypeInfo.BOOLEAN)
                    .build(),
                getStaticBuilder().setReturnType(listActionResult)
                    .setName("describeWorkitemActions").setNamedParameterTypes(TypeInfoFactory.createList(ApexTypeInfo.ID))
                    .build(),
                getStaticBuilder().setReturnType(InternalTypeInfo.APPROVAL_DESCRIBE_WORKITEM_ACTION_RESULT)
                    .setName("describeWorkitemActions").setNamedParameterTypes(ApexTypeInfo.ID)
                    .build());
        }
    });

    /**
     * Shared starting point for every entry: BUILT_IN, defined on SYSTEM_APPROVAL, global static;
     * callers add return type, name and parameters before build().
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(InternalTypeInfo.SYSTEM_APPROVAL)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }
}
