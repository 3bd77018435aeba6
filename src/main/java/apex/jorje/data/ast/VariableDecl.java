/*
 * Immutable node for one declared variable: its name and, wrapped in Optional, the initializer
 * expression if one was written.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;

/**
 * Parsed data tree: VariableDecl.
 */
public final class VariableDecl {
    public final Identifier name;
    public final Optional<Expr> assignment;

    private VariableDecl(Identifier name, Optional<Expr> assignment) {
        this.name = name;
        this.assignment = assignment;
    }

    public static VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name, assignment);
    }
}
