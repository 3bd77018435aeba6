/*
 * Defines one kind of bridge as a strategy: BridgeMethodCreator asks each one whether a method
 * requires it and, if so, calls create and then resolves the result.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * One kind of bridge method: whether a method needs it, and how to build it.
 */
interface Bridge {
    boolean required(SymbolResolver symbols, MethodInfo method);

    /**
     * Builds the unresolved bridge method for a method that requires it.
     */
    Method create(MethodInfo method);
}
