/*
 * Declares the Apex-visible methods of Blob as a lazily built method table with two static and two
 * instance entries. Each entry comes from one of two base builders that differ only in their
 * modifiers. The class also exposes the slash-separated internal name of a Blob helper class.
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

public class BlobMethods {
    /**
     * Internal class name in JVM slash form, kept as a plain string constant.
     */
    public static final String BLOB_CLASS_REF = "com/salesforce/api/interop/apex/bcl/BlobMethods";

    /**
     * Static valueOf(String) and toPdf(String) both return Blob; instance toString() returns
     * String and size() returns Integer, and neither takes parameters.
     */
    public static final LazyInitializer<MethodTable> METHODS = LazyInitializerFactory
            .create(new LazyInitializer.Initializer<MethodTable>() {
                @Override
                public MethodTable init() {
                    return MethodTableFactory.create(
                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.BLOB)
                                    .setName("valueOf")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .build(),
                            getStaticBuilder()
                                    .setReturnType(ApexTypeInfo.BLOB)
                                    .setName("toPdf")
                                    .setNamedParameterTypes(ApexTypeInfo.STRING)
                                    .build(),
                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.STRING)
                                    .setName("toString")
                                    .build(),
                            getInstanceBuilder()
                                    .setReturnType(ApexTypeInfo.INTEGER)
                                    .setName("size")
                                    .build());
                }
            });

    /**
     * The private constructor keeps this holder of constants and factories from being
     * instantiated.
     */
    private BlobMethods() {}

    /**
     * Base for the static entries: BUILT_IN, defined on BLOB, global static.
     */
    private static MethodInfoBuilder getStaticBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.BLOB)
                .setModifiers(ModifiersConstants.GLOBAL_STATIC);
    }

    /**
     * Base for the instance entries; its modifier is plain GLOBAL, not the GLOBAL_VIRTUAL used by
     * the Boolean and Currency instance builders.
     */
    private static MethodInfoBuilder getInstanceBuilder() {
        return MethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(ApexTypeInfo.BLOB)
                .setModifiers(ModifiersConstants.GLOBAL);
    }
}
