/*
 * Compiles a postfix increment or decrement whose value is the operand as it was before the
 * change. The operand is read through one node and written back through a separate store node
 * built from the same syntax node. traverse and validate handle the read node before the store,
 * and validate stops at the first invalid one. emit depends on the type that validate sets, so
 * validate must run first. emit loads the operand, keeps a copy of the old value when the result
 * is used, adds or subtracts one by numeric kind, and passes the new value to the store.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import org.objectweb.asm.Opcodes;

public class PostfixExpression extends Expression {
    private final Expr.PostfixExpr expr;
    private final Loc loc;
    /**
     * Read node for the operand's current value, built from the same syntax node as store.
     */
    private final Expression expression;
    /**
     * Write-back node; it is emitted after the arithmetic, so it consumes the value on top of the
     * stack.
     */
    private final Expression store;

    public PostfixExpression(Expr.PostfixExpr expr) {
        this.expr = expr;
        this.loc = Location.from(expr);
        this.expression = AstNodeFactory.create(this.expr.expr);
        this.store = AstNodeFactory.createStore(this.expr.expr);
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
            this.store.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, final ValidationScope scope) {
        // The flag is computed once from the resolver's version and set on both the read and the
        // store node, so the two are validated alike.
        boolean isSpecialAssignment = Version.V192.isLessThanOrEqual(VersionUtil.get(symbols));
        this.expression.getOptions().isSpecialAssignment = isSpecialAssignment;
        this.store.getOptions().isSpecialAssignment = isSpecialAssignment;

        this.expression.validate(symbols, scope);

        // The store is validated only when the read passed; either failure marks this node invalid
        // without a message of its own.
        if (scope.isInvalid(this.expression)) {
            scope.markInvalid(this);
        } else {
            this.store.validate(symbols, scope);

            if (scope.isInvalid(this.store)) {
                scope.markInvalid(this);
            } else {
                // The result type is the operand's type; a non-numeric one is reported here, which
                // is what lets emit treat any other basic type as unreachable.
                this.setType(this.expression.getType());

                if (!this.getType().getBasicType().isNumber()) {
                    scope.markInvalid(this, I18nSupport.getString("invalid.numeric.postfix.operand", new Object[]{this.getType()}));
                }

            }
        }
    }

    public void emit(final Emitter emitter) {
        // Stack trace for an Integer x holding 5 whose value is used: the load gives [5], swap
        // leaves [5, 5], adding one gives [5, 6], and the store pops 6, leaving 5 as the result
        // while x becomes 6.
        this.expression.emit(emitter);

        this.expr.op._switch(new PostfixOp.SwitchBlock() {
            public void _case(PostfixOp.PostfixInc x) {
                switch(PostfixExpression.this.getType().getBasicType()) {
                    // Decimal arithmetic works on boxed values: the constant 1 is boxed as Integer
                    // and converted to the operand's type, then the add helper combines it with
                    // the operand, so nothing is unboxed.
                    case DECIMAL:
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.box(ApexTypeInfo.INTEGER);
                        TypeConversion.emit(PostfixExpression.this.loc, emitter, ApexTypeInfo.INTEGER, PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, DecimalMethods.add());
                        break;
                    case DOUBLE:
                        // swap runs before unbox, so the kept copy is the boxed original and
                        // already matches the expression's boxed type.
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.unbox(PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, Opcodes.DCONST_1);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.DADD);
                        emitter.box(PostfixExpression.this.getType());
                        break;
                    case LONG:
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.unbox(PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, Opcodes.LCONST_1);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.LADD);
                        emitter.box(PostfixExpression.this.getType());
                        break;
                    case INTEGER:
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.unbox(PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.IADD);
                        emitter.box(PostfixExpression.this.getType());
                        break;
                    // Reachable only if emit runs on a type that validate did not mark invalid yet
                    // has none of the four cases above.
                    default:
                        throw new UnreachableCodeException();
                }

            }

            // Same sequence as the increment case, with the subtract helper or the SUB opcodes in
            // place of ADD.
            public void _case(PostfixOp.PostfixDec x) {
                switch(PostfixExpression.this.getType().getBasicType()) {
                    case DECIMAL:
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.box(ApexTypeInfo.INTEGER);
                        TypeConversion.emit(PostfixExpression.this.loc, emitter, ApexTypeInfo.INTEGER, PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, DecimalMethods.subtract());
                        break;
                    case DOUBLE:
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.unbox(PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, Opcodes.DCONST_1);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.DSUB);
                        emitter.box(PostfixExpression.this.getType());
                        break;
                    case LONG:
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.unbox(PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, Opcodes.LCONST_1);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.LSUB);
                        emitter.box(PostfixExpression.this.getType());
                        break;
                    case INTEGER:
                        PostfixExpression.this.swap(PostfixExpression.this.loc, emitter);
                        emitter.unbox(PostfixExpression.this.getType());
                        emitter.emit(PostfixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.emit(PostfixExpression.this.loc, Opcodes.ISUB);
                        emitter.box(PostfixExpression.this.getType());
                        break;
                    default:
                        throw new UnreachableCodeException();
                }

            }
        });
        // Runs last so it consumes the updated value; any copy left by swap stays beneath it as
        // the expression's result.
        this.store.emit(emitter);
    }

    public Loc getLoc() {
        return this.loc;
    }

    // When the value is used, keep a copy of the original operand on the stack (DUP, SWAP).
    private void swap(Loc loc, Emitter emitter) {
        // At top level the result is discarded, so nothing is duplicated and the store consumes
        // the only copy.
        if (!this.isTopLevel()) {
            // DUP_X2 puts the copy beneath the two entries under the top value, so it survives
            // when the store consumes those entries together with the new value.
            if (ArrayStoreExpression.reusesListAndIndex(this.store)) {
                emitter.emit(loc, Opcodes.DUP_X2);
            } else {
                // DUP then SWAP leaves two references to the same original: the lower one becomes
                // the result and the upper one feeds the arithmetic.
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, Opcodes.SWAP);
            }
        }

    }
}
