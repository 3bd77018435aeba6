/*
 * Represents a binary Boolean operator in the Apex semantic tree and turns it into JVM bytecode
 * with ASM labels and jumps. The constructor builds both operand nodes and classifies the
 * operator. validate must run before emit, because it computes commonType and every emit path
 * reads it. emit leaves one boxed Boolean on the stack: comparisons go through emitComparison,
 * which jumps to falseLabel when false and falls through to trueLabel when true, while && and ||
 * flatten left-nested chains with foldExpressions and branch on each operand in turn. Null
 * operands are handled by helpers chosen from each side's static null type or nullability, and
 * each helper pops its leftover stack values before jumping, so the labels are reached at a
 * matching stack depth.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;

import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.IFNONNULL;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.POP;
import static org.objectweb.asm.Opcodes.POP2;

public class BooleanExpression extends Expression {
    /**
     * Source node; its op drives every operator switch in this class.
     */
    private final Expr.BooleanExpr expr;
    private final Loc loc;
    private final Expression left;
    private final Expression right;
    /**
     * In a comparison this label is placed at the end of emitComparison as the fall-through point
     * for true; in an || node it is also the jump target for any operand that is true.
     */
    private final Label trueLabel;
    /**
     * Jump target for a false comparison, or for a false operand of an && node.
     */
    private final Label falseLabel;
    /**
     * Join point reached once the boxed true or false result has been pushed.
     */
    private final Label exit;
    private final BooleanExpressionType expressionType;
    /**
     * Assigned only in validate; the emit paths read it, so emitting before validate leaves it
     * null. It can be null for && and ||, which logicalValidate then rejects.
     */
    private TypeInfo commonType;

    public BooleanExpression(Expr.BooleanExpr expr) {
        this.expr = expr;
        this.loc = Location.from(expr);
        this.left = AstNodeFactory.create(expr.left);
        this.right = AstNodeFactory.create(expr.right);
        this.trueLabel = new Label();
        this.falseLabel = new Label();
        this.exit = new Label();
        // Fixed at construction, so foldExpressions can recognise nested && or || nodes without
        // re-matching the operator.
        this.expressionType = BooleanExpressionType.get(expr.op);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when visit returns true, but visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Both operands are validated before the invalid check, so errors in either side are
        // recorded.
        left.validate(symbols, scope);
        right.validate(symbols, scope);

        // Stops early so the common-type lookup never runs on operands that failed validation.
        if (scope.isInvalid(left, right)) {
            scope.markInvalid(this);
            return;
        }

        commonType = Distance.get().getCommonType(symbols, left.getType(), right.getType());

        // Only comparisons fail here on a missing common type; && and || go on to
        // operatorValidate, where logicalValidate rejects a null common type because BOOLEAN never
        // equals null.
        if (commonType == null && isComparisonOperator()) {
            scope.markInvalid(this, I18nSupport.getString(
                "invalid.comparison.types",
                left.getType(), right.getType()
            ));
            return;
        }

        operatorValidate(scope);
        // The result type is Boolean for every operator, whatever the operand types.
        setType(ApexTypeInfo.BOOLEAN);
    }

    @Override
    public void emit(Emitter emitter) {
        // Each branch ends at exit with exactly one boxed Boolean on the stack.
        expr.op._switch(new BooleanOp.SwitchBlockWithDefault() {
            @Override
            public void _case(BooleanOp.And x) {
                // Collects the falseLabel of each comparison operand; those operands jump to their
                // own label, so the labels must be placed at this node's false path. Example: for
                // a < b && flag && c == d, the operands are a < b, flag and c == d, and two of
                // them contribute labels.
                final ImmutableList.Builder<Label> builder = ImmutableList.builder();
                for (Expression expression : foldExpressions(BooleanExpressionType.AND)) {
                    // A comparison operand is emitted inline without its own boxing, so it costs
                    // only a conditional jump instead of a push, box, unbox and test.
                    if (BooleanExpressionType.isType(expression, BooleanExpressionType.COMPARISON)) {
                        final BooleanExpression booleanExpression = (BooleanExpression) expression;
                        booleanExpression.emitComparison(emitter);
                        builder.add(booleanExpression.falseLabel);
                    } else {
                        expression.emit(emitter);
                        emitter.unbox(ApexTypeInfo.BOOLEAN);
                        // A false value, which unboxes to zero, leaves the chain at once without
                        // evaluating later operands.
                        emitter.emitJump(loc, IFEQ, falseLabel);
                    }
                }
                // Reached only when every operand was true.
                emitter.push(loc, true);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emitJump(loc, GOTO, exit);
                // All operand false labels are bound at the same spot as this node's falseLabel,
                // so any failing operand lands on the push of false.
                for (Label falseLabel : builder.build()) {
                    emitter.emit(falseLabel);
                }
                // After the loop, falseLabel again means this node's own field, not the loop
                // variable.
                emitter.emit(falseLabel);
                emitter.push(loc, false);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emit(exit);
            }

            @Override
            public void _case(BooleanOp.Or x) {
                // Short-circuits on the first true operand; only left-nested || chains are
                // flattened, and an || on the right side is emitted whole as one operand.
                for (Expression expression : foldExpressions(BooleanExpressionType.OR)) {
                    if (BooleanExpressionType.isType(expression, BooleanExpressionType.COMPARISON)) {
                        final BooleanExpression booleanExpression = (BooleanExpression) expression;
                        booleanExpression.emitComparison(emitter);
                        // A true comparison falls through past its trueLabel to here and leaves
                        // the chain.
                        emitter.emitJump(loc, GOTO, trueLabel);
                        // A false comparison jumps here and goes on with the next operand.
                        emitter.emit(booleanExpression.falseLabel);
                    } else {
                        expression.emit(emitter);
                        emitter.unbox(ApexTypeInfo.BOOLEAN);
                        emitter.emitJump(loc, IFNE, trueLabel);
                    }
                }
                // Reached only when every operand was false.
                emitter.push(loc, false);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emitJump(loc, GOTO, exit);
                emitter.emit(trueLabel);
                emitter.push(loc, true);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emit(exit);
            }

            @Override
            protected void _default(BooleanOp x) {
                // A plain comparison falls through when true and jumps to falseLabel when false,
                // so the two pushes below turn that control flow into a value.
                emitComparison(emitter);
                emitter.push(loc, true);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emitJump(loc, GOTO, exit);
                emitter.emit(falseLabel);
                emitter.push(loc, false);
                emitter.box(ApexTypeInfo.BOOLEAN);
                emitter.emit(exit);
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Adds operator-specific checks once a common type exists. ==, != and <> accept any common
     * type; === and !== need a reference type; <, >, <= and >= need a type whose basic type allows
     * inequality; && and || need Boolean.
     */
    private void operatorValidate(ValidationScope scope) {
        expr.op._switch(new BooleanOp.SwitchBlock() {
            @Override
            public void _case(BooleanOp.DoubleEqual x) {
            }

            @Override
            public void _case(BooleanOp.TripleEqual x) {
                exactEqualityValidate();
            }

            @Override
            public void _case(BooleanOp.NotTripleEqual x) {
                exactEqualityValidate();
            }

            @Override
            public void _case(BooleanOp.NotEqual x) {
            }

            @Override
            public void _case(BooleanOp.AltNotEqual x) {
            }

            @Override
            public void _case(BooleanOp.LessThan x) {
                inequalityValidate();
            }

            @Override
            public void _case(BooleanOp.GreaterThan x) {
                inequalityValidate();
            }

            @Override
            public void _case(BooleanOp.LessThanEqual x) {
                inequalityValidate();
            }

            @Override
            public void _case(BooleanOp.GreaterThanEqual x) {
                inequalityValidate();
            }

            @Override
            public void _case(BooleanOp.And x) {
                logicalValidate();
            }

            @Override
            public void _case(BooleanOp.Or x) {
                logicalValidate();
            }

            // Exact equality compares identity, so a common type whose basic type is not a
            // reference is rejected.
            private void exactEqualityValidate() {
                if (!commonType.getBasicType().isReference()) {
                    scope.markInvalid(BooleanExpression.this, I18nSupport.getString(
                        "invalid.exact.equality.type",
                        commonType
                    ));
                }
            }

            // Rejects ordering operators on types whose basic type does not allow inequality.
            private void inequalityValidate() {
                if (!commonType.getBasicType().allowsInequality()) {
                    scope.markInvalid(BooleanExpression.this, I18nSupport.getString(
                        "invalid.inequality.type",
                        commonType
                    ));
                }
            }

            // The message names Boolean as the expected type, not the type that was found.
            private void logicalValidate() {
                if (!ApexTypeInfo.BOOLEAN.equals(commonType)) {
                    scope.markInvalid(BooleanExpression.this, I18nSupport.getString(
                        "invalid.logical.type",
                        ApexTypeInfo.BOOLEAN
                    ));
                }
            }
        });
    }

    /**
     * Flattens a left-nested chain of the same operator into operand order. Example: for ((a && b)
     * && c) && d the stack grows to hold the two inner && nodes and then a; popping gives a, then
     * b and c as the right sides of the inner nodes, and d is added last, giving [a, b, c, d].
     * When left is not of the given kind, the list is just [left, right].
     */
    private List<Expression> foldExpressions(BooleanExpressionType expressionType) {
        final ImmutableList.Builder<Expression> builder = ImmutableList.builder();
        if (!BooleanExpressionType.isType(left, expressionType)) {
            builder.add(left);
            builder.add(right);
            return builder.build();
        }

        final Deque<Expression> expressions = Queues.newArrayDeque();
        expressions.push(left);
        // Walks down the left spine until it reaches an operand that is not of the given kind.
        while (BooleanExpressionType.isType(expressions.peek(), expressionType)) {
            final BooleanExpression current = (BooleanExpression) expressions.peek();
            expressions.push(current.left);
        }

        // The top of the stack is the leftmost operand, which comes first.
        builder.add(expressions.pop());
        while (!expressions.isEmpty()) {
            // Each popped node is a chained node, shallowest last, so its right operand follows
            // the operands gathered before it.
            builder.add(((BooleanExpression) expressions.pop()).right);
        }
        builder.add(right);
        return builder.build();
    }

    /**
     * Emits the comparison as control flow only: a false result jumps to falseLabel and a true
     * result falls through past trueLabel. The explicit pops before each early jump keep the stack
     * at those labels at the same depth as on the paths through comparison.emitComparison.
     */
    public void emitComparison(Emitter emitter) {
        // Selected by common type and operator; it supplies the unboxing and the final compare.
        final Comparison comparison = ComparisonFactory.get(commonType, expr.op);

        // Handle all the null cases first.
        if (InternalTypeInfo.NULL.equals(left.getType())) {
            // Left has the null type, so its value is known and left is never emitted on this
            // path.
            emitLeftNull(emitter);
        } else if (InternalTypeInfo.NULL.equals(right.getType())) {
            emitRightNull(emitter);
        } else if (left.isNullable()) {
            // Left is evaluated first on every path where it is emitted, so left-to-right order of
            // side effects is kept.
            left.emit(emitter);
            TypeConversion.emit(loc, emitter, left.getType(), commonType);
            // One copy is consumed by the null test and the other stays as the operand.
            emitter.emit(loc, DUP);
            Label leftNotNull = new Label();
            emitter.emitJump(loc, IFNONNULL, leftNotNull);
            // Drops the remaining null copy, so the helpers below start from the same stack as
            // before this expression.
            emitter.emit(loc, POP);
            // Every operator case in both helpers ends in an unconditional jump, so the null-left
            // path never falls into leftNotNull.
            if (right.isNullable()) {
                emitLeftNullRightNullable(emitter);
            } else {
                emitLeftNullRightNonNull(emitter);
            }
            // From here the converted, still-boxed, non-null left value is on the stack.
            emitter.emit(leftNotNull);
            if (right.isNullable()) {
                emitLeftNonNullRightNullable(emitter, comparison);
            } else {
                // Left must be unboxed before right is pushed, so the two primitive values end up
                // in order for the compare.
                comparison.emitUnbox(emitter, commonType);
                right.emit(emitter);
                TypeConversion.emit(loc, emitter, right.getType(), commonType);
                comparison.emitUnbox(emitter, commonType);
                comparison.emitComparison(loc, emitter, falseLabel);
            }
        } else if (right.isNullable()) {
            // Left is not nullable here.
            left.emit(emitter);
            TypeConversion.emit(loc, emitter, left.getType(), commonType);
            emitLeftNonNullRightNullable(emitter, comparison);
        } else {
            // Neither are nullable, so simply unbox them.
            left.emit(emitter);
            TypeConversion.emit(loc, emitter, left.getType(), commonType);
            comparison.emitUnbox(emitter, commonType);
            right.emit(emitter);
            TypeConversion.emit(loc, emitter, right.getType(), commonType);
            comparison.emitUnbox(emitter, commonType);
            comparison.emitComparison(loc, emitter, falseLabel);
        }

        // NB: No harm in emitting a label that we don't jump to.
        emitter.emit(trueLabel);
    }

    /**
     * Handles a left operand of the null type; only equality operators are expected, and any other
     * throws UnreachableCodeException. Example: null == x emits x and jumps to falseLabel if x is
     * not null, so the result is true only when x is null.
     */
    private void emitLeftNull(final Emitter emitter) {
        expr.op._switch(new BooleanOp.SwitchBlockWithDefault() {
            private void emitNullEquals() {
                right.emit(emitter);
                TypeConversion.emit(loc, emitter, right.getType(), commonType);
                emitter.emitJump(loc, IFNONNULL, falseLabel);
            }

            private void emitNullNotEquals() {
                right.emit(emitter);
                TypeConversion.emit(loc, emitter, right.getType(), commonType);
                emitter.emitJump(loc, IFNULL, falseLabel);
            }

            @Override
            public void _case(BooleanOp.DoubleEqual x) {
                emitNullEquals();
            }

            @Override
            public void _case(BooleanOp.TripleEqual x) {
                emitNullEquals();
            }

            @Override
            public void _case(BooleanOp.NotTripleEqual x) {
                emitNullNotEquals();
            }

            @Override
            public void _case(BooleanOp.NotEqual x) {
                emitNullNotEquals();
            }

            @Override
            public void _case(BooleanOp.AltNotEqual x) {
                emitNullNotEquals();
            }

            @Override
            protected void _default(BooleanOp x) {
                // Ordering operators reaching this point are treated as impossible.
                throw new UnreachableCodeException();
            }
        });
    }

    /**
     * Mirror of emitLeftNull for a right operand of the null type; here left is evaluated and
     * right is never emitted.
     */
    private void emitRightNull(final Emitter emitter) {
        expr.op._switch(new BooleanOp.SwitchBlockWithDefault() {
            private void emitNullEquals() {
                left.emit(emitter);
                TypeConversion.emit(loc, emitter, left.getType(), commonType);
                emitter.emitJump(loc, IFNONNULL, falseLabel);
            }

            private void emitNullNotEquals() {
                left.emit(emitter);
                TypeConversion.emit(loc, emitter, left.getType(), commonType);
                emitter.emitJump(loc, IFNULL, falseLabel);
            }

            @Override
            public void _case(BooleanOp.DoubleEqual x) {
                emitNullEquals();
            }

            @Override
            public void _case(BooleanOp.TripleEqual x) {
                emitNullEquals();
            }

            @Override
            public void _case(BooleanOp.NotTripleEqual x) {
                emitNullNotEquals();
            }

            @Override
            public void _case(BooleanOp.NotEqual x) {
                emitNullNotEquals();
            }

            @Override
            public void _case(BooleanOp.AltNotEqual x) {
                emitNullNotEquals();
            }

            @Override
            protected void _default(BooleanOp x) {
                throw new UnreachableCodeException();
            }
        });
    }

    /**
     * Left was found null at run time and already popped; right may be null. For String and ID,
     * null orders before every non-null value: null < x is true only when x is non-null, null <= x
     * is always true, and null >= x is true only when x is null. For other common types, ordering
     * against null is false.
     */
    private void emitLeftNullRightNullable(Emitter emitter) {
        expr.op._switch(new BooleanOp.SwitchBlockWithDefault() {
            private void emitNullEquals() {
                right.emit(emitter);
                TypeConversion.emit(loc, emitter, right.getType(), commonType);
                emitter.emitJump(loc, IFNONNULL, falseLabel);
                // Ends with an unconditional jump so control never falls into the non-null-left
                // code placed after this helper.
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            private void emitNullNotEquals() {
                right.emit(emitter);
                TypeConversion.emit(loc, emitter, right.getType(), commonType);
                emitter.emitJump(loc, IFNULL, falseLabel);
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            @Override
            public void _case(BooleanOp.DoubleEqual x) {
                emitNullEquals();
            }

            @Override
            public void _case(BooleanOp.TripleEqual x) {
                emitNullEquals();
            }

            @Override
            public void _case(BooleanOp.NotTripleEqual x) {
                emitNullNotEquals();
            }

            @Override
            public void _case(BooleanOp.NotEqual x) {
                emitNullNotEquals();
            }

            @Override
            public void _case(BooleanOp.AltNotEqual x) {
                emitNullNotEquals();
            }

            @Override
            public void _case(BooleanOp.LessThan x) {
                if (commonType.equals(ApexTypeInfo.STRING)
                    || commonType.equals(ApexTypeInfo.ID)) {
                    emitNullNotEquals();
                } else {
                    _default(x);
                }
            }

            @Override
            public void _case(BooleanOp.LessThanEqual x) {
                if (commonType.equals(ApexTypeInfo.STRING)
                    || commonType.equals(ApexTypeInfo.ID)) {
                    // Right is still evaluated for its side effects; its value is discarded
                    // because the answer is always true.
                    right.emit(emitter);
                    emitter.emit(loc, POP);
                    emitter.emitJump(loc, GOTO, trueLabel);

                } else {
                    _default(x);
                }
            }

            @Override
            public void _case(BooleanOp.GreaterThanEqual x) {
                if (commonType.equals(ApexTypeInfo.STRING)
                    || commonType.equals(ApexTypeInfo.ID)) {
                    right.emit(emitter);
                    TypeConversion.emit(loc, emitter, right.getType(), commonType);
                    emitter.emitJump(loc, IFNULL, trueLabel);
                    emitter.emitJump(loc, GOTO, falseLabel);

                } else {
                    _default(x);
                }
            }

            // Covers >, and every ordering operator on common types other than String and ID;
            // right is evaluated and dropped, and the result is false.
            @Override
            protected void _default(BooleanOp x) {
                right.emit(emitter);
                emitter.emit(loc, POP);
                emitter.emitJump(loc, GOTO, falseLabel);
            }
        });
    }

    /**
     * Left was found null at run time while right cannot be null, so the result depends only on
     * the operator and common type, and right is not emitted. !=, !== and <> are true; < and <=
     * are true for String and ID; all else, including ==, ===, > and >=, is false.
     */
    private void emitLeftNullRightNonNull(Emitter emitter) {
        expr.op._switch(new BooleanOp.SwitchBlockWithDefault() {
            @Override
            public void _case(BooleanOp.NotTripleEqual x) {
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            @Override
            public void _case(BooleanOp.NotEqual x) {
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            @Override
            public void _case(BooleanOp.AltNotEqual x) {
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            @Override
            public void _case(BooleanOp.LessThan x) {
                if (commonType.equals(ApexTypeInfo.STRING)
                    || commonType.equals(ApexTypeInfo.ID)) {
                    emitter.emitJump(loc, GOTO, trueLabel);
                } else {
                    _default(x);
                }
            }

            @Override
            public void _case(BooleanOp.LessThanEqual x) {
                if (commonType.equals(ApexTypeInfo.STRING)
                    || commonType.equals(ApexTypeInfo.ID)) {
                    emitter.emitJump(loc, GOTO, trueLabel);
                } else {
                    _default(x);
                }
            }

            @Override
            protected void _default(BooleanOp x) {
                emitter.emitJump(loc, GOTO, falseLabel);
            }
        });
    }

    /**
     * On entry the stack holds the boxed, converted left value. Either helper leaves the unboxed
     * left with the raw boxed right above it, or has already jumped when right is null; the shared
     * tail then converts, unboxes and compares right.
     */
    private void emitLeftNonNullRightNullable(Emitter emitter, Comparison comparison) {
        // Double and Long unbox to two stack slots, so the right side goes through a local variable.
        if (commonType.equals(ApexTypeInfo.DOUBLE) || commonType.equals(ApexTypeInfo.LONG)) {
            emitWide(emitter, comparison);
        } else {
            emitNarrow(emitter, comparison);
        }
        TypeConversion.emit(loc, emitter, right.getType(), commonType);
        comparison.emitUnbox(emitter, commonType);
        comparison.emitComparison(loc, emitter, falseLabel);
    }

    /**
     * Unboxes the left side, then pushes the right side and checks it for null.
     */
    private void emitNarrow(Emitter emitter, Comparison comparison) {
        // The unboxed left takes one slot here, so one POP2 can drop it together with the null
        // right.
        comparison.emitUnbox(emitter, commonType);
        right.emit(emitter);
        // Guard against null.
        emitter.emit(loc, DUP);
        // The null test consumes the duplicate, leaving the unboxed left and one copy of right for
        // the null path to drop.
        emitRightNullCheck(emitter, POP2);
    }

    /**
     * Keeps the right side in a local variable while the left side is unboxed,
     * then loads it back on top of the stack.
     */
    private void emitWide(Emitter emitter, Comparison comparison) {
        // Guard against null.
        // right is boxed.
        right.emit(emitter);
        // One copy goes to the local variable, the other is tested for null.
        emitter.emit(loc, DUP);

        // Set the right side to a var.
        final int rightVariablePos = emitter.getMethodStack().peek().getLocalVariables().add();
        emitter.emitVar(loc, ASTORE, rightVariablePos);

        // Only the boxed left remains under the tested value, so a single POP clears it on the
        // null path.
        emitRightNullCheck(emitter, POP);
        // Left is unboxed only after the null check, so a null right never unboxes it.
        comparison.emitUnbox(emitter, commonType);
        // Load from the variable stack.
        emitter.emitVar(loc, ALOAD, rightVariablePos);
        emitter.emit(loc, ACONST_NULL);

        // Null out and release the local variable.
        emitter.emitVar(loc, ASTORE, rightVariablePos);
        emitter.getMethodStack().peek().getLocalVariables().clear(rightVariablePos);
    }

    /**
     * Emits the branch for a null right with a non-null left, using opcode to drop whatever
     * operands are still on the stack. !=, !== and <> give true; > and >= give true for String and
     * ID, where any non-null value orders after null; all else, including ==, ===, < and <=, gives
     * false.
     */
    private void emitRightNullCheck(Emitter emitter, final int opcode) {
        assert opcode == POP || opcode == POP2;
        Label rightNotNull = new Label();
        // Consumes the value on top of the stack; a non-null right skips the whole null branch.
        emitter.emitJump(loc, IFNONNULL, rightNotNull);

        expr.op._switch(new BooleanOp.SwitchBlockWithDefault() {
            @Override
            public void _case(BooleanOp.NotTripleEqual x) {
                // The leftover operands are dropped before the jump so the stack depth matches at
                // trueLabel.
                emitter.emit(loc, opcode);
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            @Override
            public void _case(BooleanOp.NotEqual x) {
                emitter.emit(loc, opcode);
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            @Override
            public void _case(BooleanOp.AltNotEqual x) {
                emitter.emit(loc, opcode);
                emitter.emitJump(loc, GOTO, trueLabel);
            }

            @Override
            public void _case(BooleanOp.GreaterThan x) {
                if (commonType.equals(ApexTypeInfo.STRING)
                    || commonType.equals(ApexTypeInfo.ID)) {
                    emitter.emit(loc, opcode);
                    emitter.emitJump(loc, GOTO, trueLabel);
                } else {
                    _default(x);
                }
            }

            @Override
            public void _case(BooleanOp.GreaterThanEqual x) {
                if (commonType.equals(ApexTypeInfo.STRING)
                    || commonType.equals(ApexTypeInfo.ID)) {
                    emitter.emit(loc, opcode);
                    emitter.emitJump(loc, GOTO, trueLabel);
                } else {
                    _default(x);
                }
            }

            // Covers ==, ===, <, <=, and ordering on common types other than String and ID.
            @Override
            protected void _default(BooleanOp x) {
                emitter.emit(loc, opcode);
                emitter.emitJump(loc, GOTO, falseLabel);
            }
        });

        emitter.emit(rightNotNull);
    }

    public BooleanExpressionType getBooleanExpressionType() {
        return expressionType;
    }

    /**
     * The same label emitComparison jumps to when this comparison is false.
     */
    public Label getFalseLabel() {
        return falseLabel;
    }

    // AND and OR are logical operators; all others are comparison operators.
    private boolean isComparisonOperator() {
        return expr.op.match(new BooleanOp.MatchBlockWithDefault<Boolean>() {
            @Override
            public Boolean _case(BooleanOp.And x) {
                return false;
            }

            @Override
            public Boolean _case(BooleanOp.Or x) {
                return false;
            }

            @Override
            protected Boolean _default(BooleanOp x) {
                return true;
            }
        });
    }
}
