/*
 * Holds one parsed catch clause, the caught parameter paired with the handler statement, and can
 * only be built through the static factory.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: CatchBlock.
 */
public final class CatchBlock {
    public final FormalParameter formalParameter;
    public final Stmnt stmnt;

    private CatchBlock(FormalParameter formalParameter, Stmnt stmnt) {
        this.formalParameter = formalParameter;
        this.stmnt = stmnt;
    }

    public static CatchBlock _CatchBlock(FormalParameter formalParameter, Stmnt stmnt) {
        return new CatchBlock(formalParameter, stmnt);
    }
}
