/*
 * Static predicates and lookups about type nesting, test status and iterator types. The nesting
 * checks treat a null enclosing type as the mark of a top-level type. isTestClass looks at the
 * types that EnclosingTypeIterable yields, so a type can count as test code because of an
 * enclosing type.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.EnclosingTypeIterable;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

public class TypeInfoUtil {
    /* keep me private */
    private TypeInfoUtil() {}

    /**
     * The list iterator type is reported as the general iterator type; every other type passes
     * through unchanged.
     */
    public static apex.jorje.semantic.symbol.type.TypeInfo getReturnType(apex.jorje.semantic.symbol.type.TypeInfo type) {
        if (type.equals(InternalTypeInfo.SYSTEM_LIST_ITERATOR)) {
            return InternalTypeInfo.SYSTEM_ITERATOR;
        }

        return type;
    }

    public static boolean isTopLevel(apex.jorje.semantic.symbol.type.TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    public static boolean isInnerType(apex.jorje.semantic.symbol.type.TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    /**
     * Returns the direct enclosing type of an inner type; there is no loop, so it climbs one level
     * only.
     */
    public static apex.jorje.semantic.symbol.type.TypeInfo getTopLevel(apex.jorje.semantic.symbol.type.TypeInfo type) {
        return isTopLevel(type) ? type : type.getEnclosingType();
    }

    /**
     * True only for an inner type whose enclosing type is an anonymous block unit.
     */
    public static boolean isInnerTypeOfAnonymous(apex.jorje.semantic.symbol.type.TypeInfo type) {
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.ANONYMOUS;
    }

    private static final Predicate<apex.jorje.semantic.symbol.type.TypeInfo> HAS_IS_TEST_ANNOTATION = new Predicate<apex.jorje.semantic.symbol.type.TypeInfo>() {
        public boolean apply(apex.jorje.semantic.symbol.type.TypeInfo type) {
            return type.getModifiers().isTest();
        }            
    };

    /**
     * True when any type yielded by EnclosingTypeIterable for this type has the test modifier;
     * tryFind stops at the first match.
     */
    public static boolean isTestClass(apex.jorje.semantic.symbol.type.TypeInfo type) {
        return Iterables.tryFind(new EnclosingTypeIterable(type), HAS_IS_TEST_ANNOTATION).isPresent();
    }
    
    public static boolean isInTestClass(Member member) {
        return isTestClass(member.getDefiningType());
    }
    
    /**
     * Collection types and the list iterator type are the fast-call types; everything else is not.
     */
    public static boolean isFastCallType(TypeInfo type) {
        return type.getBasicType().isCollection() || type.equals(InternalTypeInfo.SYSTEM_LIST_ITERATOR);
    }

}
