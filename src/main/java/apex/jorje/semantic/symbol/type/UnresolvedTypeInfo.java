/*
 * Marks a type that failed to resolve. It exposes the error messages that explain why, and a
 * visitor that tells the standard-name variant apart from the parameterized one.
 */
package apex.jorje.semantic.symbol.type;

import java.util.List;

public interface UnresolvedTypeInfo extends TypeInfo {
    List<String> getErrors();

    <T> T accept(UnresolvedTypeInfoVisitor<T> visitor);

    interface UnresolvedTypeInfoVisitor<T> {
        T visit(UnresolvedStandardTypeInfo type);

        T visit(UnresolvedParameterizedTypeInfo type);
    }
}
