/*
 * Base type for statement nodes in the semantic AST. It supplies two shared instances: NOOP, which
 * does nothing, and INVALID, which marks itself invalid when validated. It also holds two pieces
 * of state set by subclasses: whether the statement returns on every path, and a constructor-call
 * marker. Subclasses compare against NOOP by identity, so it must stay a single shared instance.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.Arrays;

public abstract class Statement implements AstNode {

    /**
     * Stands for an absent statement such as a missing else; it reports a synthetic loc and is
     * never returnable.
     */
    public static final Statement NOOP = new Statement() {

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    /**
     * Traverse and emit do nothing; validation marks it invalid so the enclosing node fails.
     */
    public static final Statement INVALID = new Statement() {

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    /**
     * False until a subclass sets it, for example ReturnStatement always sets it, and composites
     * set it when all their parts are returnable.
     */
    private boolean returnable = false;
    /**
     * Starts as ConstructorCall.NONE until set.
     */
    private ConstructorCall isConstructorCall = ConstructorCall.NONE;

    protected Statement() {
    }

    public final void setReturnable(boolean returnable) {
        this.returnable = returnable;
    }

    public final boolean isReturnable() {
        return returnable;
    }

    final void setReturnable(Statement... statements) {
        setReturnable(Arrays.asList(statements));
    }

    /**
     * The flag is set to true only if every statement is returnable, and it is never set back to
     * false. An empty list therefore sets it to true, and one non-returnable statement leaves it
     * unchanged.
     */
    final void setReturnable(Iterable<Statement> statements) {
        for (Statement statement : statements) {
            if (!statement.isReturnable()) {
                return;
            }
        }
        setReturnable(true);
    }

    public final ConstructorCall getConstructorCall() {
        return isConstructorCall;
    }

    final void setConstructorCall(ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }

}
