/*
 * Wraps a single expression so it can serve as the optional qualifier of variable and method-call
 * expressions.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: DottedExpr.
 */
public final class DottedExpr {
    public final Expr expr;

    private DottedExpr(Expr expr) {
        this.expr = expr;
    }

    public static DottedExpr _DottedExpr(Expr expr) {
        return new DottedExpr(expr);
    }
}
