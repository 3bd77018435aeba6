/*
 * Base for statements the compiler makes rather than parses. A subclass supplies only emit, and
 * the constructors fix whether the statement counts as returning.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A generated statement that only emits code. It has no children and nothing to validate, and its
 * location is synthetic. It holds no state, so one instance may serve several methods.
 */
public abstract class SimpleStatement extends Statement {

    /**
     * Whether the emitted code leaves the method on every path.
     */
    public enum Returnable {
        YES,
        NO
    }

    /**
     * Returnable, as most generated bodies end in their own return.
     */
    protected SimpleStatement() {
        this(Returnable.YES);
    }

    protected SimpleStatement(Returnable returnable) {
        // setReturnable takes a boolean, so only YES makes the statement returnable.
        setReturnable(returnable == Returnable.YES);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // No children
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Nothing to check
    }

    @Override
    public Loc getLoc() {
        // Always synthetic here. A subclass with a real position overrides this, as
        // StatementExecuted does.
        return Loc._SyntheticLoc();
    }
}
