/*
 * Turns a declaration's formal type parameter names into a map from lower-cased name to a new
 * ArgumentTypeInfo, reporting case-insensitive duplicates to an error collector. A single shared
 * instance is reached through get(). The public entry unwraps an optional grouped list to a plain
 * list, the varargs entry wraps an array, and both reach the private list version.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ArgumentTypeCalculator {

    private static final ArgumentTypeCalculator INSTANCE = new ArgumentTypeCalculator();

    private ArgumentTypeCalculator() { /* don't construct outside this class */ }

    public static ArgumentTypeCalculator get() {
        return INSTANCE;
    }

    Map<String, ArgumentTypeInfo> resolve(final ErrorCollector errors, final Identifier... identifiers) {
        return resolve(errors, Arrays.asList(identifiers));
    }

    private Map<String, ArgumentTypeInfo> resolve(final ErrorCollector errors, final List<Identifier> identifiers) {
        final Map<String, ArgumentTypeInfo> map = Maps.newLinkedHashMap();

        for (Identifier identifier : identifiers) {
            // Keys are lower-cased, so parameters T and t keep only the first entry and report
            // "Duplicate type parameter: t" at the second identifier's location.
            if (map.containsKey(identifier.value.toLowerCase())) {
                errors.add(new SemanticException(identifier.loc, "Duplicate type parameter: " + identifier.value));
            } else {
                map.put(identifier.value.toLowerCase(), new ArgumentTypeInfo());
            }
        }

        // The linked map keeps declaration order, which the immutable copy preserves; no
        // parameters give an empty map.
        return ImmutableMap.copyOf(map);
    }

    public Map<String, ArgumentTypeInfo> resolve(final ErrorCollector errors,
                                                 final Optional<GroupedList<Identifier>> formalTypeArguments) {
        return resolve(errors,
                formalTypeArguments.match(new Optional.MatchBlock<GroupedList<Identifier>, List<Identifier>>() {
                    @Override
                    public List<Identifier> _case(Optional.Some<GroupedList<Identifier>> x) {
                        return x.value.values;
                    }

                    @Override
                    public List<Identifier> _case(Optional.None<GroupedList<Identifier>> x) {
                        // An absent parameter list resolves to an empty map with no errors.
                        return Collections.emptyList();
                    }
                }));
    }
}
