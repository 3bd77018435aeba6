/*
 * Builds parent tables in two ways: create fills a new ParentTableImpl directly from given
 * parents, while resolve runs a fresh ParentTableCalculator on a user type, so cycle tracking and
 * visited types start empty on each call.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Set;

public class ParentTableFactory {

    /**
     * The varargs form puts the interfaces into a hash set, so repeated interfaces collapse into
     * one entry.
     */
    public static ParentTable create(TypeInfo superType, TypeInfo... interfaces) {
        return create(superType, Sets.newHashSet(interfaces));
    }

    public static ParentTable create(TypeInfo superType, Set<TypeInfo> interfaces) {
        ParentTable table = new ParentTableImpl();
        table.resolve(superType, interfaces);
        return table;
    }

    public static void resolve(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols, UserTypeInfo type) {
        ParentTableCalculator calculator = new ParentTableCalculator(errors, symbols);
        calculator.resolve(type);
    }
}
