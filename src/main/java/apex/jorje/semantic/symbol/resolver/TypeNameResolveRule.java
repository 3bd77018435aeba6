/*
 * A version-bounded rule that tries to resolve a lowercased, dotted type name, returning null when
 * it does not apply so the caller can try the next rule.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;

abstract class TypeNameResolveRule {

    private final Version minVersion;
    private final Version maxVersion;

    TypeNameResolveRule() {
        this(null, null);
    }

    TypeNameResolveRule(Version minVersion, Version maxVersion) {
        if (maxVersion != null && !maxVersion.isGreaterThanOrEqual(minVersion)) {
            throw new IllegalArgumentException("maxVersion has to be at least minVersion");
        }

        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    /**
     * A null version passes the minimum bound check; each non-null bound must be met, inclusive at
     * both ends.
     */
    final boolean isApplicableToVersion(Version version) {
        return (version == null || version.isGreaterThanOrEqual(minVersion)) &&
                (maxVersion == null || maxVersion.isGreaterThanOrEqual(version));
    }

    /**
     * @return null if the rule does not match, otherwise the resolved type
     */
    abstract TypeInfo lookup(SymbolResolverImpl resolver, List<String> name);
}
