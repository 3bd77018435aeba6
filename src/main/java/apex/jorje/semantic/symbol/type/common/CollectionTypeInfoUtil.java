/*
 * Reads the element type of a list or set and the value type of a map, accepting either a
 * parameterized collection type or a raw scalar one.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {
    }

    /**
     * Callers must pass a list or set. A CollectionTypeInfo yields its declared element type, a
     * raw LIST or SET scalar yields Object, and any other type throws UnreachableCodeException.
     */
    public static TypeInfo getElementType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            protected TypeInfo _default(TypeInfo type) {
                throw new UnreachableCodeException();
            }

            public TypeInfo visit(CollectionTypeInfo type) {
                return type.getElementType();
            }

            public TypeInfo visit(ScalarTypeInfo type) {
                if (type.getBasicType() == BasicType.LIST || type.getBasicType() == BasicType.SET) {
                    return ApexTypeInfo.OBJECT;
                } else {
                    throw new UnreachableCodeException();
                }
            }
        });

    }

    /**
     * Same contract for maps: a MapTypeInfo gives its declared value type, a raw MAP scalar gives
     * Object, and anything else throws UnreachableCodeException.
     */
    public static TypeInfo getValueType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            protected TypeInfo _default(TypeInfo type) {
                throw new UnreachableCodeException();
            }

            public TypeInfo visit(MapTypeInfo type) {
                return type.getValueType();
            }

            public TypeInfo visit(ScalarTypeInfo type) {
                if (type.getBasicType() == BasicType.MAP) {
                    return ApexTypeInfo.OBJECT;
                } else {
                    throw new UnreachableCodeException();
                }
            }
        });

    }
}
