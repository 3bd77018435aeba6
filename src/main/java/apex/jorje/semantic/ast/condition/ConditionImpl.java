/*
 * Wraps a parsed expression as a branch condition. The constructor builds the semantic expression
 * node, validate checks that it resolves to the Boolean type, and emit writes bytecode that falls
 * through when the value is true and jumps to a false label otherwise. The label is kept in a
 * field after emission, so getFalseLabel emits lazily on its first call and returns the same label
 * afterwards.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.BooleanExpressionType;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ConditionImpl implements Condition {
    private final Loc loc;
    private final Expression condition;
    private Label falseLabel;

    public ConditionImpl(Expr expr) {
        loc = Location.from(expr);
        condition = AstNodeFactory.create(expr);
        // TODO: What if the condition returns a constant value, e.g., "if(true)"?
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        // If the operand failed validation, the condition is marked invalid without a message of
        // its own and the Boolean type check is skipped.
        if (scope.isInvalid(condition)) {
            scope.markInvalid(this);
            return;
        }

        if (!condition.getType().equals(ApexTypeInfo.BOOLEAN)) {
            scope.markInvalid(this, I18nSupport
                    .getString("invalid.condition.type", condition.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Comparison expressions emit their own comparison through emitComparison and supply the
        // false label themselves, so no separate jump is written here.
        if (condition instanceof BooleanExpression && BooleanExpressionType
                .isType(condition, BooleanExpressionType.COMPARISON)) {
            BooleanExpression booleanExpression = (BooleanExpression) condition;
            booleanExpression.emitComparison(emitter);
            falseLabel = booleanExpression.getFalseLabel();
        } else {
            // emitter.unbox only records a pending unbox; emitJump flushes it through the
            // line-number step, so booleanValue runs right before IFEQ, which jumps to the false
            // label when the value is 0 (false).
            Label falseLabel = new Label();
            condition.emit(emitter);
            emitter.unbox(condition.getType());
            emitter.emitJump(loc, Opcodes.IFEQ, falseLabel);
            this.falseLabel = falseLabel;
        }
    }

    @Override
    public Loc getLoc() {
        // Reports the wrapped expression's location; the loc field is used only as the location of
        // the IFEQ jump.
        return condition.getLoc();
    }

    @Override
    public Label getFalseLabel(Emitter emitter) {
        // A null label means emit has not run yet, so calling this writes the condition's bytecode
        // at the emitter's current position as a side effect.
        if (falseLabel == null) {
            emit(emitter);
        }
        return falseLabel;
    }
}
