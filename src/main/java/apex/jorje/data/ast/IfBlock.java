/*
 * Immutable pair of a condition expression and the statement it guards, each stored exactly as
 * given to the factory.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: IfBlock.
 */
public final class IfBlock {
    public final Expr expr;
    public final Stmnt stmnt;

    private IfBlock(Expr expr, Stmnt stmnt) {
        this.expr = expr;
        this.stmnt = stmnt;
    }

    public static IfBlock _IfBlock(Expr expr, Stmnt stmnt) {
        return new IfBlock(expr, stmnt);
    }
}
