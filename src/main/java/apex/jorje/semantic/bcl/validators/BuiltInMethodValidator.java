/*
 * Contract for checks run on a built-in method call; each implementation returns an ErrorCollector
 * holding whatever semantic errors it found.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public interface BuiltInMethodValidator {

    ErrorCollector validate(SymbolResolver symbols, MethodCallExpression expr);
}
