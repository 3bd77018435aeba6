/*
 * Describes the static queryMap call on the built-in Search runtime class, whose path is the
 * built-in package prefix plus Search; the call takes a String and a Map and returns a list of
 * SObject lists.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;

public class SearchMethods {
    private SearchMethods() {
    }

    private static final String SEARCH_CLASS_REF = PackageConstants.BUILT_IN + "Search";

    public static AsmMethod queryMap() {
        return AsmMethod.builder().invokeStatic()
                .setDefiningType(SEARCH_CLASS_REF)
                .setFunction("queryMap")
                .setSignature(CollectionTypeInfo.SOBJECT_LIST_LIST, ApexTypeInfo.STRING, ApexTypeInfo.MAP)
                .build();
    }
}
