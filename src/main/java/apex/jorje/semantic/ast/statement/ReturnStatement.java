/*
 * Models a return statement with an optional value. validate rejects returns outside a method,
 * values returned from constructors or a trigger's invoke method, and values whose presence or
 * type does not match the method's return type. emit writes the value and converts it to the
 * declared return type. It runs any pending finally code, then emits ARETURN or RETURN. The
 * statement is always returnable.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ReturnStatement extends Statement {

    private final Stmnt.ReturnStmnt stmnt;
	/**
	 * NOOP when the return has no value; validate and emit compare against it by identity.
	 */
	private final Expression expression;

	public ReturnStatement(Stmnt.ReturnStmnt stmnt) {
        this.stmnt = stmnt;

        this.expression = stmnt.expr.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });

        setReturnable(true);
	}

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // An invalid value stops the checks here, so no further message is reported for the same
        // statement.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // The checks run in order, and the first failure wins: outside any method, a value from a
        // constructor or trigger invoke, a value in a void method, then no value in a non-void
        // method.
        if (scope.isOutsideMethod()) {
            scope.markInvalid(this, I18nSupport.getString("invalid.return.from.non.method"));
            return;

        } else if ((scope.getMethod().isConstructor() || isTriggerInvoke(scope.getMethod()))
                && this.expression != Expression.NOOP) {
            scope.markInvalid(this, I18nSupport.getString("invalid.constructor.trigger.return"));
            return;

        } else if (expression != Expression.NOOP && scope.getMethod().getReturnType().equals(ApexTypeInfo.VOID)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.return.void"));
            return;

        } else if (expression == Expression.NOOP && !scope.getMethod().getReturnType().equals(ApexTypeInfo.VOID)) {
            scope.markInvalid(this, I18nSupport.getString(
                    "invalid.return.non.void",
                    scope.getMethod().getReturnType()));
            return;
        }

        if (expression != Expression.NOOP) {
            // The value must be assignable to the declared return type; the message names both
            // types.
            if (!Distance.get().canAssign(symbols, expression.getType(), scope.getMethod().getReturnType())) {
                scope.markInvalid(this, I18nSupport.getString(
                        "illegal.conversion",
                        expression.getType(),
                        scope.getMethod().getReturnType()));
                return;
            }
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        // The method being emitted is the one on top of the method stack.
        MethodStack.MethodContext method = emitter.getMethodStack().peek();

        emitter.emitStatementExecuted(stmnt.loc, true, false);

        if (expression != Expression.NOOP) {
            expression.emit(emitter);
            // The value is converted from its own type to the method's declared return type before
            // any finally code runs.
            TypeConversion.emit(stmnt.loc, emitter, expression.getType(), method.getMethodInfo().getReturnType());
        }

        // When a value is returned inside a try/finally, it is parked in a local slot while the
        // finally code from emitFinallyJumps is emitted, then reloaded for the return; the slot is
        // cleared afterwards.
        if (method.getMethodInfo().hasReturnValue() && !emitter.getTryCatchFinallyStack().isEmpty()) {
            int position = method.getLocalVariables().get();
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, position);
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, position);
            method.getLocalVariables().clear(position);
        } else {
            emitter.getTryCatchFinallyStack().emitFinallyJumps();
        }

        // The opcode follows whether the source has an expression: ARETURN returns the reference
        // left on the stack, and RETURN returns nothing.
        stmnt.expr._switch(new Optional.SwitchBlock<Expr>() {

            public void _case(Optional.Some<Expr> x) {
                emitter.emit(stmnt.loc, Opcodes.ARETURN);
            }

            public void _case(Optional.None<Expr> x) {
                emitter.emit(stmnt.loc, Opcodes.RETURN);
            }
        });
	}

    @Override
    public Loc getLoc() {
        return this.stmnt.loc;
    }

    private boolean isTriggerInvoke(MethodInfo method) {
        // Only a method named invoke on a TRIGGER unit counts.
        return method.getDefiningType().getUnitType() == UnitType.TRIGGER && method.getName().equals("invoke");
    }
}
