/*
 * Builds static-call descriptors into TRIGGER_CLASS_REF; getTriggerInstance takes nothing and
 * returns OBJECT.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class TriggerMethods {
    private TriggerMethods() {
    }

    private static final String TRIGGER_CLASS_REF = "com/salesforce/api/TriggerContext";

    public static AsmMethod getTriggerInstance() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(TRIGGER_CLASS_REF)
                .setFunction("getTriggerInstance")
                .setSignature(ApexTypeInfo.OBJECT)
                .build();
    }

    /**
     * Uses the caller's name as the function name, with no arguments and the given return type.
     * For example, variable("foo", ApexTypeInfo.BOOLEAN) describes a static foo() returning
     * BOOLEAN. The name is not checked here.
     */
    public static AsmMethod variable(String name, TypeInfo returnType) {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningType(TRIGGER_CLASS_REF)
                .setFunction(name)
                .setSignature(returnType)
                .build();
    }
}
