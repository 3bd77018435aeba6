/*
 * Groups class-level statements into one statement node that forwards traversal and validation to
 * each statement in order, but emits nothing and reports a synthetic location.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

public class ConstructorPreamble extends Statement {
    private final List<Statement> classStatements;

    public ConstructorPreamble(List<Statement> classStatements) {
        this.classStatements = classStatements;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        for (Statement classStatement : classStatements) {
            classStatement.traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Validation marks the resolver's context as non-static for these statements and clears
        // that setting in finally, even if a statement throws.
        symbols.staticContext().set(false);
        try {
            for (Statement classStatement : classStatements) {
                classStatement.validate(symbols, scope);
            }
        } finally {
            symbols.staticContext().clear();
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // nothing to emit here
    }

    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }
}
