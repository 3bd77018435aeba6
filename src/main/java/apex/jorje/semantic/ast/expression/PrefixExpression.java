/*
 * Compiles the unary prefix operators: plus, negation, logical not, bitwise complement, increment,
 * decrement and cast. The constructor always builds a read node for the operand. Increment and
 * decrement also get a store node, and every other operator gets a no-op node, so traverse and
 * validate call both the same way. validate checks the operand, then the store, adopts the
 * operand's type and applies a type rule for each operator; a cast swaps in its target type. emit
 * switches on the same operator; increment and decrement compute the new value before duplicating
 * it, so they yield the updated value.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class PrefixExpression extends Expression {
    private final Expr.PrefixExpr expr;
    private final Loc loc;
    /**
     * Read node for the operand, built the same way for every operator.
     */
    private final Expression expression;
    /**
     * Write-back node for increment and decrement; it is Expression.NOOP for every other operator.
     */
    private final Expression store;

    public PrefixExpression(final Expr.PrefixExpr expr) {
        this.expr = expr;
        this.loc = Location.from(expr);
        // All three branches build the same read node, so the operand is read the same way
        // whatever the operator.
        this.expression = expr.op.<Expression>match(new PrefixOp.MatchBlockWithDefault<Expression>() {
            protected Expression _default(PrefixOp x) {
                return AstNodeFactory.create(expr.expr);
            }

            public Expression _case(PrefixOp.PrefixInc x) {
                return AstNodeFactory.create(expr.expr);
            }

            public Expression _case(PrefixOp.PrefixDec x) {
                return AstNodeFactory.create(expr.expr);
            }
        });
        // Only increment and decrement write back to the operand, so only they get a real store
        // node.
        this.store = expr.op.<Expression>match(new PrefixOp.MatchBlockWithDefault<Expression>() {
            protected Expression _default(PrefixOp x) {
                return Expression.NOOP;
            }

            public Expression _case(PrefixOp.PrefixInc x) {
                return AstNodeFactory.createStore(expr.expr);
            }

            public Expression _case(PrefixOp.PrefixDec x) {
                return AstNodeFactory.createStore(expr.expr);
            }
        });
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
            this.store.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // The special-assignment flag comes from the resolver's version and is set only for
        // increment and decrement, the operators whose operand is also written.
        boolean isSpecialAssignment = Version.V192.isLessThanOrEqual(VersionUtil.get(symbols));
        this.expr.op._switch(new PrefixOp.SwitchBlockWithDefault() {
            protected void _default(PrefixOp x) {
            }

            public void _case(PrefixOp.PrefixInc x) {
                PrefixExpression.this.expression.getOptions().isSpecialAssignment = isSpecialAssignment;
                PrefixExpression.this.store.getOptions().isSpecialAssignment = isSpecialAssignment;
            }

            public void _case(PrefixOp.PrefixDec x) {
                PrefixExpression.this.expression.getOptions().isSpecialAssignment = isSpecialAssignment;
                PrefixExpression.this.store.getOptions().isSpecialAssignment = isSpecialAssignment;
            }
        });
        this.expression.validate(symbols, scope);

        // The operand is validated before the store; once either is invalid this node is marked
        // invalid without its own message, and no operator check runs.
        if (scope.isInvalid(this.expression)) {
            scope.markInvalid(this);
        } else {
            this.store.validate(symbols, scope);

            // The store failing on its own, or the combined check on operand and store, marks this
            // node invalid with no message of its own.
            if (scope.isInvalid(this.store)) {
                scope.markInvalid(this);
            } else if (scope.isInvalid(this.expression, this.store)) {
                scope.markInvalid(this);
            } else {
                // The result type starts as the operand's type; only the cast case replaces it.
                this.setType(this.expression.getType());
                this.expr.op._switch(new PrefixOp.SwitchBlockWithDefault() {
                    // Covers any operator without its own case below and requires a numeric
                    // operand, naming the operator in the message.
                    protected void _default(PrefixOp x) {
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getString("invalid.numeric.prefix.operand", new Object[]{PrinterUtil.get().getFactory().prefixOpPrinter().print(x, new PrintContext())}));
                        }

                    }

                    // Unary plus accepts any type, and emit only loads the operand for it.
                    public void _case(PrefixOp.Positive x) {
                    }

                    public void _case(PrefixOp.Negative x) {
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getString("invalid.negate.prefix.operand"));
                        }

                    }

                    public void _case(PrefixOp.Not x) {
                        // Not accepts any type assignable to Boolean, which emit later unboxes and
                        // tests against zero.
                        if (!Distance.get().canAssign(symbols, PrefixExpression.this.getType(), ApexTypeInfo.BOOLEAN)) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getString("invalid.boolean.prefix.operand", new Object[]{PrinterUtil.get().getFactory().prefixOpPrinter().print(x, new PrintContext())}));
                        }

                    }

                    public void _case(PrefixOp.BitwiseComplement x) {
                        // Complement is limited to Integer and Long because emit carries it out as
                        // an int or long XOR.
                        if (!PrefixExpression.this.getType().getBasicType().isIntegerOrLong()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getString("invalid.type.bitwise.negate", new Object[]{PrefixExpression.this.getType()}));
                        }

                    }

                    public void _case(PrefixOp.PrefixInc x) {
                        // Increment and decrement only check that the type is numeric; emit's
                        // switch by basic type depends on this.
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getString("invalid.numeric.prefix.increment", new Object[]{PrefixExpression.this.getType()}));
                        }

                    }

                    public void _case(PrefixOp.PrefixDec x) {
                        if (!PrefixExpression.this.getType().getBasicType().isNumber()) {
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getString("invalid.numeric.prefix.decrement", new Object[]{PrefixExpression.this.getType()}));
                        }

                    }

                    public void _case(PrefixOp.Cast x) {
                        // The cast target is resolved from the cast's own type syntax, not from
                        // the operand.
                        TypeInfo type = symbols.lookupTypeInfo(x.type);

                        // An unresolved target carries its own errors, which are reported as they
                        // are.
                        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
                            scope.markInvalid(PrefixExpression.this, ((UnresolvedTypeInfo) type).getErrors());
                        } else if (Distance.get().getCommonType(symbols, PrefixExpression.this.expression.getType(), type) == null) {
                            // Reached when no common type exists between the operand's type and
                            // the target, so the cast is rejected.
                            scope.markInvalid(PrefixExpression.this, I18nSupport.getString("incompatible.cast.types", new Object[]{PrefixExpression.this.expression.getType(), type}));
                        }

                        // The node takes the target type even when an error was recorded above.
                        PrefixExpression.this.setType(type);
                    }
                });
            }
        }
    }

    public void emit(final Emitter emitter) {
        this.expr.op._switch(new PrefixOp.SwitchBlock() {
            public void _case(PrefixOp.Positive x) {
                PrefixExpression.this.expression.emit(emitter);
            }

            public void _case(PrefixOp.Negative x) {
                PrefixExpression.this.expression.emit(emitter);
                // Negation unboxes, applies the opcode or Decimal helper that matches the type,
                // then boxes again; validate lets only numeric types reach this switch.
                emitter.unbox(PrefixExpression.this.getType());
                switch(PrefixExpression.this.getType().getBasicType()) {
                    case DECIMAL:
                        emitter.emit(PrefixExpression.this.loc, DecimalMethods.negate());
                        break;
                    case DOUBLE:
                        emitter.emit(PrefixExpression.this.loc, Opcodes.DNEG);
                        break;
                    case LONG:
                        emitter.emit(PrefixExpression.this.loc, Opcodes.LNEG);
                        break;
                    case INTEGER:
                        emitter.emit(PrefixExpression.this.loc, Opcodes.INEG);
                        break;
                    default:
                        throw new UnreachableCodeException();
                }

                emitter.box(PrefixExpression.this.getType());
            }

            public void _case(PrefixOp.Not x) {
                // For a true operand the unboxed value is nonzero, so IFNE jumps to trueLabel and
                // pushes false. For false it falls through, pushes true and jumps to exit. Both
                // paths box, so exactly one boxed Boolean is on the stack at exit.
                Label trueLabel = new Label();
                Label exit = new Label();
                PrefixExpression.this.expression.emit(emitter);
                emitter.unbox(PrefixExpression.this.getType());
                emitter.emitJump(PrefixExpression.this.loc, Opcodes.IFNE, trueLabel);
                emitter.push(PrefixExpression.this.loc, true);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emitJump(PrefixExpression.this.loc, Opcodes.GOTO, exit);
                emitter.emit(trueLabel);
                emitter.push(PrefixExpression.this.loc, false);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emit(exit);
            }

            public void _case(PrefixOp.BitwiseComplement x) {
                PrefixExpression.this.expression.emit(emitter);
                emitter.unbox(PrefixExpression.this.getType());
                switch(PrefixExpression.this.getType().getBasicType()) {
                    case LONG:
                        // The JVM has no constant opcode for a long -1 as it does for int, so -1L
                        // is pushed as a value; XOR with all ones flips every bit, so 5 becomes
                        // -6.
                        emitter.push(PrefixExpression.this.loc, -1L);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.LXOR);
                        break;
                    case INTEGER:
                        // ICONST_M1 pushes -1, whose bits are all ones, so the XOR flips every
                        // bit.
                        emitter.emit(PrefixExpression.this.loc, Opcodes.ICONST_M1);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.IXOR);
                        break;
                    default:
                        throw new UnreachableCodeException();
                }

                emitter.box(PrefixExpression.this.getType());
            }

            public void _case(PrefixOp.PrefixInc x) {
                // Unlike the postfix form, the new value is computed first and then duplicated.
                // For ++x with x holding 5 the stack goes [5], [6], [6, 6], and the store pops one
                // 6, leaving 6 as the result.
                PrefixExpression.this.expression.emit(emitter);
                switch(PrefixExpression.this.getType().getBasicType()) {
                    // Decimal uses boxed operands: 1 is boxed as Integer and converted to the
                    // operand's type before the add helper runs.
                    case DECIMAL:
                        emitter.emit(PrefixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.box(ApexTypeInfo.INTEGER);
                        TypeConversion.emit(PrefixExpression.this.loc, emitter, ApexTypeInfo.INTEGER, PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, DecimalMethods.add());
                        break;
                    case DOUBLE:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, Opcodes.DCONST_1);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.DADD);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case LONG:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, Opcodes.LCONST_1);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.LADD);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case INTEGER:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.IADD);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    default:
                        throw new UnreachableCodeException();
                }

                // At top level no copy is kept, so the store consumes the only value; DUP_X2 is
                // used when the store reuses two entries under the value, placing the copy beneath
                // them.
                if (!PrefixExpression.this.isTopLevel()) {
                    emitter.emit(PrefixExpression.this.loc, ArrayStoreExpression.reusesListAndIndex(PrefixExpression.this.store)
                            ? Opcodes.DUP_X2 : Opcodes.DUP);
                }

                PrefixExpression.this.store.emit(emitter);
            }

            public void _case(PrefixOp.PrefixDec x) {
                // Mirrors the increment case, with subtraction in every branch.
                PrefixExpression.this.expression.emit(emitter);
                switch(PrefixExpression.this.getType().getBasicType()) {
                    case DECIMAL:
                        emitter.emit(PrefixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.box(ApexTypeInfo.INTEGER);
                        TypeConversion.emit(PrefixExpression.this.loc, emitter, ApexTypeInfo.INTEGER, PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, DecimalMethods.subtract());
                        break;
                    case DOUBLE:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, Opcodes.DCONST_1);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.DSUB);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case LONG:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, Opcodes.LCONST_1);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.LSUB);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    case INTEGER:
                        emitter.unbox(PrefixExpression.this.getType());
                        emitter.emit(PrefixExpression.this.loc, Opcodes.ICONST_1);
                        emitter.emit(PrefixExpression.this.loc, Opcodes.ISUB);
                        emitter.box(PrefixExpression.this.getType());
                        break;
                    default:
                        throw new UnreachableCodeException();
                }

                if (!PrefixExpression.this.isTopLevel()) {
                    emitter.emit(PrefixExpression.this.loc, ArrayStoreExpression.reusesListAndIndex(PrefixExpression.this.store)
                            ? Opcodes.DUP_X2 : Opcodes.DUP);
                }

                PrefixExpression.this.store.emit(emitter);
            }

            public void _case(PrefixOp.Cast x) {
                PrefixExpression.this.expression.emit(emitter);
                // TypeConversion emits whatever conversion it needs and reports its kind; only a
                // CAST result also gets CHECKCAST, so the reference is checked against the target
                // type at run time.
                if (TypeConversion.emit(PrefixExpression.this.loc, emitter, PrefixExpression.this.expression.getType(), PrefixExpression.this.getType()) == TypeConversion.Conversion.CAST) {
                    emitter.emitType(PrefixExpression.this.loc, Opcodes.CHECKCAST, PrefixExpression.this.getType());
                }

            }
        });
    }

    public Loc getLoc() {
        return this.loc;
    }
}
