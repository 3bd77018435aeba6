/*
 * Groups several AST nodes so they act as one statement. Traversal and validation go to each node
 * in list order, while the code is written only by the Emit supplied at construction.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * Several nodes used as one statement. They are traversed and validated here, but the code is
 * written by the given Emit, which decides how and in what order they are emitted. It is invalid
 * when any node is, and never returnable.
 */
public class MultiStatement extends Statement {
    private final Loc loc;
    private final List<AstNode> statements;
    private final Emit emit;

    public MultiStatement(Loc loc, List<AstNode> statements, Emit emit) {
        this.loc = loc;
        this.statements = statements;
        this.emit = emit;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Every node gets the same scope, so the nodes share one scope instead of nesting.
        for (AstNode statement : statements) {
            statement.traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Every node is validated even after an earlier one fails, so all their errors are
        // collected.
        for (AstNode statement : statements) {
            statement.validate(symbols, scope);
        }

        // Runs only after all nodes have been validated, and marks the whole statement invalid
        // when any node is.
        if (scope.isInvalid(statements)) {
            scope.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The statements list plays no part in emission; only emit writes code.
        emit.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
