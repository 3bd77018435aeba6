/*
 * Abstract base for expression nodes. It holds mutable per-node state that validation fills in and
 * later passes read: the resolved type, a top-level marker, the constructor-call kind, nullability
 * and options. A new node starts with an unresolved type, not top level, ConstructorCall.NONE,
 * nullable, and a fresh ExpressionOptions. Two shared singletons stand in for an absent expression
 * and a known-invalid one; both have no children, emit nothing and report a synthetic location.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

public abstract class Expression implements AstNode {

    // Placeholder for an absent expression; it does nothing.
    public static final Expression NOOP = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {}

        @Override
        public void emit(Emitter emitter) {}

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    // Always marks itself invalid when validated.
    public static final Expression INVALID = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {}

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    /**
     * Starts unresolved and keeps that value until validation calls setType.
     */
    private TypeInfo type;
    /**
     * Can only move from NO to YES; nothing here resets it.
     */
    private TopLevel topLevel;
    private ConstructorCall isConstructorCall;
    /**
     * Starts true; the package-private setNotNullable is the only way to clear it, and it cannot
     * be set back.
     */
    private boolean nullable;
    private ExpressionOptions options;

    protected Expression() {
        this.type = UnresolvedTypeInfoFactory.get();
        this.topLevel = TopLevel.NO;
        this.isConstructorCall = ConstructorCall.NONE;
        this.nullable = true;
        this.options = new ExpressionOptions();
    }

    public final ExpressionOptions getOptions() {
        return options;
    }

    public void setOptions(ExpressionOptions options) {
        this.options = options;
    }

    public final TypeInfo getType() {
        return this.type;
    }

    public final void setType(final TypeInfo type) {
        this.type = type;
    }

    public final boolean isTopLevel() {
        return topLevel == TopLevel.YES;
    }

    public final void setTopLevel() {
        this.topLevel = TopLevel.YES;
    }

    public final ConstructorCall getConstructorCall() {
        return this.isConstructorCall;
    }

    /**
     * Package-private, so only expression classes in this package can record a constructor-call
     * kind.
     */
    final void setConstructorCall(final ConstructorCall isConstructorCall) {
        this.isConstructorCall = isConstructorCall;
    }

    public final boolean isNullable() {
        return nullable;
    }

    final void setNotNullable() {
        this.nullable = false;
    }
}
