/*
 * Declares the Apex-visible methods of Currency as a lazily built method table: two static factory
 * and parse entries and two instance formatting entries. The static and instance entries come from
 * base builders that differ only in their modifiers. The class also exposes the slash-separated
 * internal name of a currency helper class.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

public class CurrencyMethods {
    /**
     * Internal class name in JVM slash form, kept as a plain string.
     */
    public static final String CURRENCY_CLASS_REF =
        "com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods";

    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory
        .create(new LazyInitializer.Initializer<MethodTable>() {
            @Override
            public MethodTable init() {
                // newInstance(Decimal, String) returns Currency and parse(String) returns Decimal;
                // format() and formatAmount() take no parameters and both return String.
                return MethodTableFactory.create(
                    getStaticBuilder()
                        .setReturnType(ApexTypeInfo.CURRENCY)
                        .setName("newInstance")
                        .setNamedParameterTypes(ApexTypeInfo.DECIMAL, ApexTypeInfo.STRING)
                        .build(),
                    getStaticBuilder()
                        .setReturnType(ApexTypeInfo.DECIMAL)
                        .setName("parse")
                        .setNamedParameterTypes(ApexTypeInfo.STRING)
                        .build(),
                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.STRING)
                        .setName("format")
                        .build(),
                    getInstanceBuilder()
                        .setReturnType(ApexTypeInfo.STRING)
                        .setName("formatAmount")
                        .build());
            }
        });

    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private CurrencyMethods() {
    }

    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(ApexTypeInfo.CURRENCY)
            .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Instance entries are GLOBAL_VIRTUAL, while the static ones use GLOBAL_STATIC.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
            .setGenerated(Generated.BUILT_IN)
            .setDefiningType(ApexTypeInfo.CURRENCY)
            .setModifiers(ModifiersConstants.GLOBAL_VIRTUAL);
    }
}
