/*
 * Builds the two interface calls that drive iteration over a value whose type is known only when
 * the call is built.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class IteratorMethods {
    private IteratorMethods() {}

    /**
     * The call takes no arguments and returns Boolean. The caller must supply an interface type,
     * since the call uses invokeInterface.
     */
    public static AsmMethod hasNext(TypeInfo iteratorType) {
        return AsmMethod.builder()
            .setDefiningType(iteratorType)
            .setFunction("hasNext")
            .setSignature(ApexTypeInfo.BOOLEAN)
            .invokeInterface()
            .build();
    }

    /**
     * The return type is the element type the caller passes in, so the result is typed as that
     * element type rather than a generic object.
     */
    public static AsmMethod next(TypeInfo iteratorType, TypeInfo iteratorElementType) {
        return AsmMethod.builder()
            .setDefiningType(iteratorType)
            .setFunction("next")
            .setSignature(iteratorElementType)
            .invokeInterface()
            .build();
    }
}
