/*
 * Builds the static-call descriptor for the class type's forName, which takes a String and returns
 * the class type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;

public class ClassMethods {

    private ClassMethods() {
    }

    public static AsmMethod forName() {
        return AsmMethod.builder()
            .invokeStatic()
            .setDefiningType(InternalTypeInfo.CLASS)
            .setFunction("forName")
            .setSignature(InternalTypeInfo.CLASS, ApexTypeInfo.STRING)
            .build();
    }
}
