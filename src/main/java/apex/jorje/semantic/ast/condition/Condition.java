/*
 * Models the test of a branching statement as an AST node that, once emitted, exposes the bytecode
 * label to jump to when the test is false. NOOP is a shared instance whose traversal, validation
 * and emission do nothing, whose false label is null and whose location is synthetic.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

public interface Condition extends AstNode {

    Condition NOOP = new Condition() {
        @Override
        public Label getFalseLabel(Emitter emitter) {
            return null;
        }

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
     * Takes the emitter so an implementation can emit its bytecode on demand if the label does not
     * exist yet; NOOP ignores it and returns null.
     */
    Label getFalseLabel(Emitter emitter);
}
