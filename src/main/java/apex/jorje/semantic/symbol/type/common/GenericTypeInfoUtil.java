/*
 * Answers questions about the type arguments of a TypeInfo without callers having to branch on its
 * concrete class. Each method dispatches through a visitor. Generic types answer from their
 * argument list, collection and map types from their fixed arity, and other types fall back to
 * their basic type or a default. No state is kept between calls.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.EqualPairIterator;
import apex.jorje.semantic.util.Pair;

import java.util.Arrays;
import java.util.List;

/**
 * Utility class to ease the pain that is dealing with the TypeInfo hierarchy for generics.
 */
public class GenericTypeInfoUtil {

    private GenericTypeInfoUtil() {
    }

    /**
     * True only when initType is generic and its argument types equal typeArguments in the same
     * order. For Foo<String, Integer>, (String, Integer) passes, while (Integer, String) or
     * (String) fails. Non-generic types always fail.
     */
    public static boolean isValidTypeArguments(TypeInfo initType, TypeInfo... typeArguments) {
        return isValidTypeArguments(initType, Arrays.asList(typeArguments));
    }

    /**
     * @param typeArguments - the type arguments of initType
     * @return is the argument list  the type arguments for initType
     */
    private static boolean isValidTypeArguments(TypeInfo initType, final List<TypeInfo> typeArguments) {
        return initType.accept(new TypeInfoVisitor.GenericDefault<Boolean>() {
            @Override
            protected Boolean generic(GenericTypeInfo type) {
                // The size check runs first, so the pairwise walk below only ever sees lists of
                // equal length.
                if (typeArguments.size() != type.getArgumentTypes().size()) {
                    return false;
                }

                for (Pair<TypeInfo, TypeInfo> pair : EqualPairIterator.iterable(type.getArgumentTypes(), typeArguments)) {
                    if (!pair.left.equals(pair.right)) {
                        return false;
                    }
                }

                return true;
            }

            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }
        });
    }

    /**
     * Collection, map and generic types always count as having arguments, and a standard type only
     * when its argument list is non-empty. Any other type counts when its basic type reports
     * itself a collection.
     */
    public static boolean hasArguments(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            protected Boolean _default(TypeInfo type) {
                return type.getBasicType().isCollection();
            }

            public Boolean visit(CollectionTypeInfo type) {
                return true;
            }

            public Boolean visit(MapTypeInfo type) {
                return true;
            }

            public Boolean visit(GenericTypeInfo type) {
                return true;
            }

            public Boolean visit(StandardTypeInfo type) {
                return !type.getArgumentTypes().isEmpty();
            }
        });


    }

    /**
     * Strips the arguments of a generic type, giving its underlying type; any other type is
     * returned unchanged.
     */
    public static TypeInfo getRawType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.GenericDefault<TypeInfo>() {
            public TypeInfo generic(GenericTypeInfo type) {
                return type.getType();
            }

            protected TypeInfo _default(TypeInfo type) {
                return type;
            }
        });
    }

    /**
     * @return the number of type arguments for this type
     */
    public static int getNumberOfArguments(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Integer>() {
            protected Integer _default(TypeInfo type) {
                // Types without their own argument list fall back on the basic type, so a raw map
                // scalar still reports 2 and a raw list or set reports 1.
                switch (type.getBasicType()) {
                    case MAP: return 2;
                    case LIST: case SET: return 1;
                    default: return 0;
                }
            }
            public Integer visit(CollectionTypeInfo type) {
                return 1;
            }

            public Integer visit(MapTypeInfo type) {
                return 2;
            }

            public Integer visit(GenericTypeInfo type) {
                return type.getArgumentTypes().size();
            }

            public Integer visit(StandardTypeInfo type) {
                return type.getArgumentTypes().size();
            }
        });
    }


    /**
     * Only a generic type whose basic type is APEX_OBJECT and whose unit type is INTERFACE
     * qualifies; every non-generic type gives false.
     */
    public static boolean isUserGenericInterface(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                return type.getBasicType() == BasicType.APEX_OBJECT && type.getUnitType() == UnitType.INTERFACE;
            }
        });
    }


}
