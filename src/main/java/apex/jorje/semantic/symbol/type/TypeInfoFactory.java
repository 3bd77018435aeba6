/*
 * Builds list, set, map and parameterized type infos, falling back to an unresolved type whenever
 * the base or an argument is unresolved or the argument count doesn't fit. createParameterizedType
 * first checks resolution and then switches on the basic type for List, Set and Map. Any other
 * type goes to a visitor that accepts only a UserTypeInfo with a matching argument count.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.StandardTypeInfoVisitor;

import java.util.Arrays;
import java.util.List;

public class TypeInfoFactory {
    public static CollectionTypeInfo.ListTypeInfo createList(TypeInfo elementType) {
        return new CollectionTypeInfo.ListTypeInfo(elementType);
    }

    public static CollectionTypeInfo.SetTypeInfo createSet(TypeInfo elementType) {
        return new CollectionTypeInfo.SetTypeInfo(elementType);
    }

    public static MapTypeInfo createMap(TypeInfo keyType, TypeInfo valueType) {
        return new MapTypeInfo.MapTypeInfoImpl(keyType, valueType);
    }

    public static TypeInfo createParameterizedType(TypeInfo type, TypeInfo... argumentTypes) {
        return createParameterizedType(type, Arrays.asList(argumentTypes));
    }

    public static TypeInfo createParameterizedType(TypeInfo type, final List<TypeInfo> argumentTypes) {
        // Callers must pass at least one argument. With assertions off, an empty list goes on to
        // the checks below, and a List base, for example, then gets an unresolved result because 0
        // isn't 1.
        assert type != null && argumentTypes != null && argumentTypes.size() > 0;

        if (UnresolvedTypeInfoUtil.isUnresolved(type) || UnresolvedTypeInfoUtil.isUnresolved(argumentTypes)) {
            return UnresolvedTypeInfoFactory.create(type, argumentTypes);
        }

        switch (type.getBasicType()) {
        case LIST:
            // List and Set take exactly one argument, so a List given two arguments becomes an
            // unresolved parameterized type that keeps both arguments.
            return argumentTypes.size() == 1 ? createList(argumentTypes.get(0))
                    : UnresolvedTypeInfoFactory.create(type, argumentTypes);

        case SET:
            return argumentTypes.size() == 1 ? createSet(argumentTypes.get(0))
                    : UnresolvedTypeInfoFactory.create(type, argumentTypes);

        case MAP:
            // Map needs exactly two arguments, key then value, in that order.
            return argumentTypes.size() == 2 ? createMap(argumentTypes.get(0), argumentTypes.get(1))
                    : UnresolvedTypeInfoFactory.create(type, argumentTypes);

        default:
            // handle user types later
            break;

        }

        return type.accept(new StandardTypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return UnresolvedTypeInfoFactory.create(type, argumentTypes);

            }

            @Override
            public TypeInfo visit(UserTypeInfo type) {
                // A user type that declares two argument types accepts a two-element list and
                // yields a ParameterizedTypeInfo. A one-element list falls to _default and becomes
                // unresolved.
                return type.getArgumentTypes().size() == argumentTypes.size()
                        ? new ParameterizedTypeInfo(type, argumentTypes) : _default(type);
            }
        });

    }
}
