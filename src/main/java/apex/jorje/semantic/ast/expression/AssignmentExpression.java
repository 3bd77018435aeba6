/*
 * Models an Apex assignment, plain or compound, as a store target plus a value expression, then
 * types and emits them. For x = y the value is y. For x op= y the value is a binary expression
 * over a second, read-form copy of x and y, and both the read and the store are flagged as a
 * compound update so they share one list and index on the stack. emit pushes the value, casts or
 * converts it to the target's type, keeps a copy when the assignment is itself used as a value,
 * and finally lets the store consume it.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.CHECKCAST;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.DUP_X2;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

public class AssignmentExpression extends Expression {
	private final Expression left;
	private final Expression right;
	private final Loc loc;

	public AssignmentExpression(Expr.AssignmentExpr expr) {
		this.left = createStore(expr);
		this.right = createAssignment(expr);
		this.loc = Location.from(expr);
	}

	private static Expression createStore(final Expr.AssignmentExpr expr) {
		final Expression left = AstNodeFactory.createStore(expr.left);
		if (expr != null) {
			expr.op._switch(new AssignmentOp.SwitchBlock() {
				public void _case(AssignmentOp.Equals op) {
				}

				public void _case(AssignmentOp.OpEquals op) {
					// Flags the store so that, for a list element, it takes the list and index
					// left by the read instead of emitting them again.
					left.getOptions().isSpecialAssignment = true;
				}
			});
		}
		return left;
	}

	private static Expression createAssignment(final Expr.AssignmentExpr expr) {
		// A missing operator yields the shared invalid expression.
		return expr.op == null ? Expression.INVALID
				: expr.op.<Expression> match(new AssignmentOp.MatchBlock<Expression>() {
					@Override
					public Expression _case(AssignmentOp.Equals op) {
						return AstNodeFactory.create(expr.right);
					}

					@Override
					public Expression _case(AssignmentOp.OpEquals op) {
						// A fresh read node for the same target, separate from the store node,
						// flagged so an array read duplicates its list and index; for example,
						// a[i] += 1 becomes a store to a[i] of (read a[i]) + 1.
						Expression left = AstNodeFactory.create(expr.left);
						left.getOptions().isSpecialAssignment = true;
						return new BinaryExpression(Location.from(expr.left), left, op.op, AstNodeFactory.create(expr.right));
					}
				});
	}

	private TypeConversion.Conversion convert(Emitter emitter) {
		// List-element stores of non-SObject type take a plain CAST and skip TypeConversion.emit;
		// otherwise TypeConversion.emit may write conversion code and reports whether a cast is
		// still needed.
		return (left instanceof ArrayStoreExpression) && (left.getType().getBasicType() != BasicType.SOBJECT)
				? TypeConversion.Conversion.CAST
				: TypeConversion.emit(loc, emitter, right.getType(), getType());
	}

	@Override
	public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		if (visitor.visit(this, scope)) {
			left.traverse(visitor, scope);
			right.traverse(visitor, scope);
		}
		visitor.visitEnd(this, scope);
	}

	@Override
	public void validate(SymbolResolver symbols, ValidationScope scope) {
		// The value is validated before the target, and if either is invalid the assignment is
		// marked invalid with no message of its own.
		right.validate(symbols, scope);
		left.validate(symbols, scope);

		if (scope.isInvalid(right, left)) {
			scope.markInvalid(this);
		} else if (Distance.get().canAssign(symbols, right.getType(), left.getType())) {
			setType(left.getType());
		} else {
			scope.markInvalid(this, I18nSupport.getString("illegal.conversion", right.getType(), left.getType()));
		}
	}

	@Override
	public void emit(Emitter emitter) {
		right.emit(emitter);

		TypeConversion.Conversion result = convert(emitter);

		if (result == TypeConversion.Conversion.CAST) {
			emitter.emitType(loc, CHECKCAST, getType());
		}

		// A nested assignment's value is also its result, so a copy is kept beneath what the store
		// consumes; for a compound list store, [list, index, v] with DUP_X2 becomes [v, list,
		// index, v].
		if (!isTopLevel()) {
			emitter.emit(loc, ArrayStoreExpression.reusesListAndIndex(left) ? DUP_X2 : DUP);
		}

		// This must come last, because the store takes the value from the top of the stack.
		left.emit(emitter);
	}

	@Override
	public Loc getLoc() {
		return loc;
	}
}
