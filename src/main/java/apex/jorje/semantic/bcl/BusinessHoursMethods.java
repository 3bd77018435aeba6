/*
 * Registers the static methods of the System business-hours type in a lazily built method table.
 * All five entries come from one base builder, so they share the BUILT_IN marker, the defining
 * type and the global static modifiers. The entries differ only in name, return type and parameter
 * types.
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
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class BusinessHoursMethods {

    /**
     * add and addGmt both take (ID, DateTime, Long) and return DateTime; diff takes (String,
     * DateTime, DateTime) and returns Long; isWithin takes (String, DateTime) and returns Boolean;
     * nextStartDate takes (ID, DateTime) and returns DateTime. The first parameter of diff and
     * isWithin is declared as String, not as ID.
     */
    static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory
            .create(new LazyInitializer.Initializer<MethodTable>() {
                @Override
                public MethodTable init() {
                    return MethodTableFactory.create(
                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE_TIME)
                                    .setName("add")
                                    .setNamedParameterTypes(ApexTypeInfo.ID, ApexTypeInfo.DATE_TIME,
                                            ApexTypeInfo.LONG)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE_TIME)
                                    .setName("addGmt")
                                    .setNamedParameterTypes(ApexTypeInfo.ID, ApexTypeInfo.DATE_TIME,
                                            ApexTypeInfo.LONG)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.LONG)
                                    .setName("diff")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.DATE_TIME,
                                            ApexTypeInfo.DATE_TIME)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.BOOLEAN)
                                    .setName("isWithin")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING, ApexTypeInfo.DATE_TIME)
                                    .build(),

                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.DATE_TIME)
                                    .setName("nextStartDate")
                                    .setNamedParameterTypes(ApexTypeInfo.ID, ApexTypeInfo.DATE_TIME)
                                    .build());
                }
            });

    /**
     * Base for every entry: BUILT_IN, defined on SYSTEM_BUSINESS_HOURS, global static.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(InternalTypeInfo.SYSTEM_BUSINESS_HOURS)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }
}
