/*
 * Builds data tree expressions: variableExpr wraps the given names in a fixed-size Arrays.asList
 * view and passes it, with the optional prefix, to Expr._VariableExpr.
 */
package apex.jorje.data;

import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import java.util.Arrays;

/**
 * Shortcuts for building data tree values.
 */
public final class JadtFactory {

    private JadtFactory() {
    }

    public static Expr variableExpr(Optional<DottedExpr> dottedExpr, Identifier... names) {
        return Expr._VariableExpr(dottedExpr, Arrays.asList(names));
    }
}
