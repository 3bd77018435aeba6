/*
 * Immutable node holding the one statement of a finally clause, built through its static factory.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: FinallyBlock.
 */
public final class FinallyBlock {
    public final Stmnt stmnt;

    private FinallyBlock(Stmnt stmnt) {
        this.stmnt = stmnt;
    }

    public static FinallyBlock _FinallyBlock(Stmnt stmnt) {
        return new FinallyBlock(stmnt);
    }
}
