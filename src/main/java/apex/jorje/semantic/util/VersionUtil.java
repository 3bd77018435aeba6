/*
 * Finds the API version that governs a piece of code, reached from the resolver's current type,
 * from a type, or from an emitter. Only user types carry a source file, so they alone report a
 * version other than CURRENT. Version checks elsewhere can then ask with whatever object they
 * hold.
 */
package apex.jorje.semantic.util;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.Version;

/**
 * The API version of the source being compiled.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    /**
     * The version of the type on top of the type stack, which must not be empty.
     */
    public static Version get(SymbolResolver symbols) {
        // Reads the current type from the resolver's type stack and hands it to get(TypeInfo), so
        // a non-user type there also yields CURRENT.
        return get(symbols.types().current());
    }

    /**
     * A user type gives its source's version. Any other type has no source of its own and counts
     * as the current version.
     */
    public static Version get(TypeInfo type) {
        // A null type is not a UserTypeInfo, so it also yields CURRENT.
        return type instanceof UserTypeInfo
                ? ((UserTypeInfo) type).getSourceFile().getVersion()
                : Version.CURRENT;
    }

    /**
     * The version of the class being emitted.
     */
    public static Version get(Emitter emitter) {
        return emitter.getSource().getVersion();
    }
}
