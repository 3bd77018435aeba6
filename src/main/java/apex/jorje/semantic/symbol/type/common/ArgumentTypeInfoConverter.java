/*
 * Rewrites parameter lists and types so that type arguments (ArgumentTypeInfo) are either replaced
 * from a substitution map or erased to Object. Both convertTypes overloads copy each parameter's
 * name and modifiers, swap in the type produced by the matching getType, and return an immutable
 * list in the original order. Each getType walks the type with a visitor and recurses into the
 * argument types of generic types. Types that are neither generic nor type arguments come back as
 * the same instance.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class ArgumentTypeInfoConverter {

    /**
     * Erasing form: every parameter whose type is, or contains, a type argument ends up typed as
     * Object. An empty input gives an empty list.
     */
    public static List<Parameter> convertTypes(List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(
                    new Parameter(
                            parameter.getName(),
                            getType(parameter.getType()),
                            parameter.getModifiers()
                    )
            );
        }

        return builder.build();
    }

    public static List<Parameter> convertTypes(Map<ArgumentTypeInfo, TypeInfo> oldTypeToNewType, List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(
                    new Parameter(
                            parameter.getName(),
                            getType(oldTypeToNewType, parameter.getType()),
                            parameter.getModifiers()
                    )
            );
        }

        return builder.build();
    }

    /**
     * Substituting form: the map must hold every type argument reachable from type. A generic type
     * is always rebuilt through TypeInfoFactory, even when no argument changed; for example,
     * Foo<T> with T mapped to String becomes a new Foo<String>.
     */
    public static TypeInfo getType(final Map<ArgumentTypeInfo, TypeInfo> oldTypeToNewType, TypeInfo type) {
        return type.accept(new TypeInfoVisitor.GenericDefault<TypeInfo>() {
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo generic(GenericTypeInfo type) {
                List<TypeInfo> transformedArgumentTypes = Lists.newArrayList();
                for (TypeInfo argumentType : type.getArgumentTypes()) {
                    transformedArgumentTypes.add(getType(oldTypeToNewType, argumentType));
                }

                return TypeInfoFactory.createParameterizedType(type.getType(), transformedArgumentTypes);
            }

            public TypeInfo visit(ArgumentTypeInfo type) {
                if (oldTypeToNewType.containsKey(type)) {
                    return oldTypeToNewType.get(type);
                } else {
                    // With assertions disabled, an unmapped argument is returned unchanged instead
                    // of failing.
                    assert false : "every argument type info should have a match in the map";
                    return type;
                }
            }
        });
    }

    public static TypeInfo getType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.GenericDefault<TypeInfo>() {
            @Override
            public TypeInfo generic(GenericTypeInfo type) {
                // Identity comparison detects change: an argument that is or contains a type
                // argument comes back as a different instance. So Foo<String> stays as it is,
                // while Foo<T> and Foo<Bar<T>> both collapse to Object rather than keeping a
                // partly erased generic.
                for (TypeInfo argumentType : type.getArgumentTypes()) {
                    if (getType(argumentType) != argumentType) {
                        return ApexTypeInfo.OBJECT;
                    }
                }
                return type;
            }

            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            public TypeInfo visit(ArgumentTypeInfo type) {
                return ApexTypeInfo.OBJECT;
            }
        });
    }

}
