/*
 * Defines the contract for semantic AST nodes: each node can be walked by a visitor with a scope,
 * validated against resolved symbols, emitted through an Emitter, and report its source location.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public interface AstNode {
    /**
     * Shared do-nothing node whose traverse, validate and emit calls are empty, for callers that
     * need an AstNode but have nothing to process.
     */
    AstNode NOOP = new AstNode() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // Nothing
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            // Nothing
        }

        @Override
        public void emit(Emitter emitter) {
            // Nothing
        }

        @Override
        public Loc getLoc() {
            // NOOP has no source text behind it, so it reports a synthetic location rather than a
            // real one.
            return Loc._SyntheticLoc();
        }
    };

    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    void validate(SymbolResolver symbols, ValidationScope scope);

    void emit(Emitter emitter);

    Loc getLoc();
}
