/*
 * Models a conditional expression `c ? a : b`: it checks the condition and both branches, gives
 * the node their common type, and emits branching bytecode. Both branches feed into one result, so
 * `validate` must set a type before `emit` runs, because each branch is converted to
 * `this.getType()`. `traverse` visits the condition, then the true branch, then the false branch.
 * `visitEnd` always runs, even when `visit` declines to descend.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TernaryExpression extends Expression {
    private final Loc loc;
    private final Condition condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(Expr.TernaryExpr expr) {
        this.loc = Location.from(expr);
        // The condition is wrapped in a `ConditionImpl`, and the factory builds each branch, so
        // all three children exist before any validation.
        this.condition = new ConditionImpl(expr.condition);
        this.trueExpression = AstNodeFactory.create(expr.trueExpr);
        this.falseExpression = AstNodeFactory.create(expr.falseExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            trueExpression.traverse(visitor, scope);
            falseExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        trueExpression.validate(symbols, scope);
        falseExpression.validate(symbols, scope);

        // The children are validated first so each one reports its own errors. If any is invalid,
        // this node is marked invalid and gets no type, and the common-type lookup is skipped.
        if (scope.isInvalid(condition, trueExpression, falseExpression)) {
            scope.markInvalid(this);
            return;
        }

        // A null result means the two branch types have no common type. Otherwise the common type
        // becomes this expression's type.
        TypeInfo common = Distance.get().getCommonType(
                symbols,
                trueExpression.getType(),
                falseExpression.getType()
        );

        if (common == null) {
            scope.markInvalid(
                    this,
                    I18nSupport.getString("incompatible.ternary.expression.types",
                            falseExpression.getType(), trueExpression.getType())
            );
        } else {
            setType(common);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Label exit = new Label();
        // The true branch is emitted as fall-through code after this call, and the false branch
        // begins at the returned label.
        Label falseLabel = condition.getFalseLabel(emitter);

        trueExpression.emit(emitter);
        // Each branch converts its value to the common type, so both paths leave the same type on
        // the stack when they reach `exit`.
        TypeConversion.emit(loc, emitter, trueExpression.getType(), this.getType());

        // This jump skips the false branch after the true branch has produced its value.
        emitter.emitJump(loc, Opcodes.GOTO, exit);

        emitter.emit(falseLabel);
        falseExpression.emit(emitter);
        TypeConversion.emit(loc, emitter, falseExpression.getType(), this.getType());

        emitter.emit(exit);
    }

    @Override
    public Loc getLoc() {
        return this.loc;
    }
}
