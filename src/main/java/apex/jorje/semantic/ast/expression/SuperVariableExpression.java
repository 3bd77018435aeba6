/*
 * Compiles the bare super keyword as a value: the current object, typed as the current type's
 * parent. validate rejects static contexts and types without a parent; emit loads local slot 0.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import static org.objectweb.asm.Opcodes.ALOAD;

public class SuperVariableExpression extends Expression {
    private final Loc loc;

    public SuperVariableExpression(Expr.SuperVariableExpr expr) {
        loc = expr.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // No children to visit, so the visitor's return value is not used.
        visitor.visit(this, scope);

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Checked first because a static context has no receiver to refer to.
        if (symbols.staticContext().get()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.super.static.context"));
            return;
        }

        TypeInfo type = symbols.types().current();
        TypeInfo superType = type.parents().superType();
        // Unlike super(...) calls, a parent equal to the internal object root is accepted here.
        if (superType == null) {
            scope.markInvalid(this, I18nSupport.getString("no.super.type", new Object[]{type}));
        } else {
            setType(superType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Emits the same reference as this; only the type set in validate differs.
        emitter.emitVar(loc, ALOAD, 0);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
