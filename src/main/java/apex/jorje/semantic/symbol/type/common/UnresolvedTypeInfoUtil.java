/*
 * Checks whether types are resolved, treating any UnresolvedTypeInfo instance as unresolved and
 * anything else as resolved.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;

import java.util.List;

public class UnresolvedTypeInfoUtil {
    /* keep me private */
    private UnresolvedTypeInfoUtil() {}
    
    public static boolean isUnresolved(TypeInfo type) {
        return type instanceof UnresolvedTypeInfo;
    }

    /**
     * Returns on the first unresolved entry; an empty list gives false.
     */
    public static boolean isUnresolved(List<TypeInfo> types) {
        for (TypeInfo type : types) {
            if (isUnresolved(type)) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isResolved(TypeInfo type) {
        return !isUnresolved(type);
    }
}
