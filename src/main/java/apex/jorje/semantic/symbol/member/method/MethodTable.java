/*
 * Declares a table of MethodInfo entries looked up by Signature. Methods are added either with
 * duplicates reported to an ErrorCollector or with duplicates allowed, a table can be seeded from
 * another, and a resolve step follows. MethodTableFactory seeds, adds and then resolves, in that
 * order.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.Collection;

public interface MethodTable {
    MethodInfo getApproximate(SourceFile file, Signature signature);

    MethodInfo get(Signature signature);

    MethodInfo remove(Signature signature);

    void addNoDuplicatesAllowed(ErrorCollector errors, MethodInfo methodInfo);

    void addDuplicatesAllowed(ErrorCollector errors, SymbolResolver symbols,
            MethodInfo methodInfo);

    void addDuplicatesAllowed(MethodInfo methodInfo);

    void seed(MethodTable seedTable);

    MethodTable resolve();

    boolean isResolved();

    Collection<MethodInfo> all();

    Collection<MethodInfo> constructors();

    Collection<MethodInfo> statics();

    Collection<MethodInfo> locals();

    Collection<MethodInfo> notConstructors();

    /**
     * Lets callers branch on the two concrete table kinds through accept.
     */
    interface Visitor<T> {
        T visit(MultipleMethodTable table);

        T visit(MethodTableImpl table);
    }

    <T> T accept(Visitor<T> visitor);
}
