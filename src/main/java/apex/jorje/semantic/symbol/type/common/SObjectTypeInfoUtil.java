/*
 * Answers questions about SObject types and lists of them: whether a list holds SObjects, the
 * generic SObject or a concrete one, whether a DML operation is allowed, and whether a field is a
 * lookup. The last two dispatch through a TypeInfoVisitor. A concrete SObjectTypeInfo answers from
 * its metadata, any other SObject-based type gets a fixed answer, and every remaining type throws
 * UnreachableCodeException. Callers must therefore pass SObject types, or lists of them for the
 * DML check.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class SObjectTypeInfoUtil {
    /* keep me private */
    private SObjectTypeInfoUtil() {}

    /**
     * Checks only the element's basic type, so List<Account> and List<SObject> both return true.
     */
    public static boolean isSObjectList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST &&
                CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    /**
     * Matches only List<SObject>, by equality with the generic SObject type.
     */
    public static boolean isGenericSObjectList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST &&
                CollectionTypeInfoUtil.getElementType(type).equals(ApexTypeInfo.SOBJECT);
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    /**
     * Example: Account has basic type SOBJECT and is not the generic SObject, so it is concrete;
     * SObject itself is not.
     */
    public static boolean isConcreteSObject(TypeInfo type) {
        return type.getBasicType() == BasicType.SOBJECT && !type.equals(ApexTypeInfo.SOBJECT);
    }

    public static boolean isDmlOperationAllowedStatically(TypeInfo type, final DmlOperation dmlOp) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            protected Boolean _default(TypeInfo type) {
                // SObject-based types without SObjectTypeInfo metadata, such as the generic
                // SObject, allow every operation at this static stage.
                if (type.getBasicType() == BasicType.SOBJECT) {
                    return true;
                } else {
                    throw new UnreachableCodeException();
                }
            }

            public Boolean visit(SObjectTypeInfo type) {
                return type.getMetadata().getSupportedDml().contains(dmlOp);
            }

            public Boolean visit(CollectionTypeInfo type) {
                // A list defers to its element, so List<Account> is answered from Account's
                // supported DML set; sets and maps throw.
                if (type.getBasicType() == BasicType.LIST) {
                    return type.getElementType().accept(this);
                } else {
                    throw new UnreachableCodeException();
                }
            }
        });
    }

    public static boolean isLookupField(TypeInfo type, final String fieldName) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            protected Boolean _default(TypeInfo type) {
                // Without field metadata the generic SObject reports no lookup fields; a concrete
                // SObject asks its metadata's predicate with the field name.
                if (type.getBasicType() == BasicType.SOBJECT) {
                    return false;
                } else {
                    throw new UnreachableCodeException();
                }
            }

            public Boolean visit(SObjectTypeInfo type) {
                return type.getMetadata().getIsLookupField().apply(fieldName);
            }
        });
    }

}
