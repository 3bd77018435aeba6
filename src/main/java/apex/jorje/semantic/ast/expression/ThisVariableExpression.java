/*
 * Represents the `this` reference. `validate` rejects it in a static context and otherwise gives
 * it the current type. `emit` loads local slot 0, which is the receiver.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ThisVariableExpression extends Expression {
    private final Loc loc;

    public ThisVariableExpression(Expr.ThisVariableExpr expr) {
        this.loc = expr.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no children, so the result of `visit` is ignored and `visitEnd` always
        // follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // In a static context no type is set, so this node stays untyped after its error is
        // recorded.
        if (symbols.staticContext().get()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.this.static.context"));
            return;
        }

        setType(symbols.types().current());
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
    }

    @Override
    public Loc getLoc() {
        return this.loc;
    }
}
