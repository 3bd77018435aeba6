/*
 * Creates unresolved types and holds the shared empty member and parent tables that those types
 * return. The parameterized variants wrap a base type with its arguments. The name-based variants
 * join identifiers or strings with dots into one UnresolvedStandardTypeInfo.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.util.StringUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UnresolvedTypeInfoFactory {
    /**
     * Shared placeholder returned by get(), created once when the class loads.
     */
    private static final UnresolvedTypeInfo UNRESOLVED = create("");

    /**
     * resolve() is called on fresh empty tables, and every unresolved type returns these same
     * instances instead of building its own.
     */
    static final MethodTable EMPTY_METHODS = new MethodTableImpl().resolve();
    static final FieldTable EMPTY_FIELDS = new FieldTableImpl().resolve();
    static final ParentTable EMPTY_PARENTS = ParentTableFactory.create(null, Collections.<TypeInfo> emptySet());

    private UnresolvedTypeInfoFactory() {

    }

    public static UnresolvedTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        return new UnresolvedParameterizedTypeInfo(type, Arrays.asList(typeArguments));
    }

    public static UnresolvedTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        return new UnresolvedParameterizedTypeInfo(type, typeArguments);
    }

    /**
     * Identifiers are mapped to their names and joined with dots, so identifiers a, b, c yield an
     * unresolved type named a.b.c.
     */
    public static UnresolvedTypeInfo createFromIdentifiers(List<Identifier> className) {
        return create(FluentIterable.from(className)
                .transform(StringUtil.IDENTIFIER_TO_NAME)
                .toList());
    }

    public static UnresolvedTypeInfo create(String... names) {
        return create(Arrays.asList(names));
    }

    public static UnresolvedTypeInfo create(List<String> names) {
        // Joins with dots: the list System, Foo gives the name System.Foo.
        return create(Joiner.on(".").join(names));
    }

    public static UnresolvedTypeInfo create(String name) {
        return new UnresolvedStandardTypeInfo(name);
    }

    public static UnresolvedTypeInfo get() {
        return UNRESOLVED;
    }
}
