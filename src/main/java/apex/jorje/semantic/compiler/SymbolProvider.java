/*
 * Lookup hooks that the compiler calls through a SymbolResolver to resolve type names and
 * component or flow-interview types within a namespace. It also lets the provider add extra source
 * files for a list of code units.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public interface SymbolProvider {
    List<SourceFile> getAdditionalSources(List<CodeUnit> units);

    TypeInfo find(SymbolResolver symbols, String name);

    TypeInfo fetch(SymbolResolver symbols, String name);

    TypeInfo getVfComponentType(SymbolResolver symbols, Namespace namespace, String type);

    TypeInfo getAuraComponentType(SymbolResolver symbols, Namespace namespace, String type);

    TypeInfo getFlowInterviewType(SymbolResolver symbols, Namespace namespace, String type);
}
