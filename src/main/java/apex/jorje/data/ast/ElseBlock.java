/*
 * Wraps the single statement of an else branch; with the constructor private, the factory is the
 * only way to build one.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: ElseBlock.
 */
public final class ElseBlock {
    public final Stmnt stmnt;

    private ElseBlock(Stmnt stmnt) {
        this.stmnt = stmnt;
    }

    public static ElseBlock _ElseBlock(Stmnt stmnt) {
        return new ElseBlock(stmnt);
    }
}
