/*
 * Models a two-operand arithmetic, shift or bitwise expression in the semantic tree, from type
 * checking through bytecode generation. validate checks both operands, then picks a result type by
 * operator group and stores it with setType. emit later switches on the operator and reads that
 * stored type back through getType to choose JVM opcodes or library method calls, so validate must
 * run before emit. Operands are pushed left then right, converted to the result type and usually
 * unboxed, and most paths box the result again.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BinaryOp.Addition;
import apex.jorje.data.ast.BinaryOp.BitwiseAnd;
import apex.jorje.data.ast.BinaryOp.BitwiseOr;
import apex.jorje.data.ast.BinaryOp.BitwiseXor;
import apex.jorje.data.ast.BinaryOp.Division;
import apex.jorje.data.ast.BinaryOp.LeftShift;
import apex.jorje.data.ast.BinaryOp.MatchBlock;
import apex.jorje.data.ast.BinaryOp.Multiplication;
import apex.jorje.data.ast.BinaryOp.SignedRightShift;
import apex.jorje.data.ast.BinaryOp.Subtraction;
import apex.jorje.data.ast.BinaryOp.SwitchBlock;
import apex.jorje.data.ast.BinaryOp.SwitchBlockWithDefault;
import apex.jorje.data.ast.BinaryOp.UnsignedRightShift;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.ast.BinaryOpPrinter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * The result type is not kept in a field here: validate hands it to setType, and every emit path
 * reads it back through getType.
 */
public class BinaryExpression extends Expression {
  private final Loc loc;
  private final Expression left;
  private final BinaryOp op;
  private final Expression right;

  public BinaryExpression(Expr.BinaryExpr expr) {
    // Both parser operands are turned into semantic nodes through AstNodeFactory, and the location
    // is taken from the parser node.
    this(Location.from(expr), AstNodeFactory.create(expr.left), expr.op, AstNodeFactory.create(expr.right));
  }

  public BinaryExpression(Loc loc, Expression left, BinaryOp op, Expression right) {
    this.loc = loc;
    this.left = left;
    this.op = op;
    this.right = right;
  }

  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Children are visited only when visit returns true, left before right; visitEnd runs either
    // way.
    if (visitor.visit(this, scope)) {
      left.traverse(visitor, scope);
      right.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(final SymbolResolver symbols, final ValidationScope scope) {
    // Both operands are validated first so their types are known before this node's type is
    // derived from them.
    left.validate(symbols, scope);
    right.validate(symbols, scope);

    // If either operand is already invalid, this node is marked invalid and setType is never
    // reached, so no type is computed for it.
    if (scope.isInvalid(left, right)) {
      scope.markInvalid(this);
      return;
    }

    // The four arithmetic operators share calculateArithmeticType, the three shifts share
    // calculateShiftType, and the three bitwise operators share calculateBitwiseType.
    final TypeInfo type =
        op.match(
            new MatchBlock<TypeInfo>() {

              @Override
              public TypeInfo _case(Addition x) {
                return calculateArithmeticType(symbols, scope);
              }

              @Override
              public TypeInfo _case(Subtraction x) {
                return calculateArithmeticType(symbols, scope);
              }

              @Override
              public TypeInfo _case(Multiplication x) {
                return calculateArithmeticType(symbols, scope);
              }

              @Override
              public TypeInfo _case(Division x) {
                return calculateArithmeticType(symbols, scope);
              }

              @Override
              public TypeInfo _case(LeftShift x) {
                return calculateShiftType(scope, symbols);
              }

              @Override
              public TypeInfo _case(SignedRightShift x) {
                return calculateShiftType(scope, symbols);
              }

              @Override
              public TypeInfo _case(UnsignedRightShift x) {
                return calculateShiftType(scope, symbols);
              }

              @Override
              public TypeInfo _case(BitwiseXor x) {
                return calculateBitwiseType(scope);
              }

              @Override
              public TypeInfo _case(BitwiseAnd x) {
                return calculateBitwiseType(scope);
              }

              @Override
              public TypeInfo _case(BitwiseOr x) {
                return calculateBitwiseType(scope);
              }
            });
    // The type is set even when a helper marked the node invalid; in that case it is often an
    // unresolved type.
    setType(type);
  }

  @Override
  public void emit(final Emitter emitter) {
    // Shift and bitwise cases pick the int or long opcode from the type chosen in validate; any
    // other type is treated as unreachable.
    op._switch(
        new SwitchBlock() {
          @Override
          public void _case(Addition x) {
            addition(emitter);
          }

          @Override
          public void _case(Subtraction x) {
            subtraction(emitter);
          }

          @Override
          public void _case(Multiplication x) {
            multiplication(emitter);
          }

          @Override
          public void _case(Division x) {
            division(emitter);
          }

          @Override
          public void _case(LeftShift x) {
            // For example Long << Integer gets type LONG in calculateShiftType, so LSHL is emitted
            // here.
            switch (getType().getBasicType()) {
              case INTEGER:
                shift(emitter, Opcodes.ISHL);
                break;
              case LONG:
                shift(emitter, Opcodes.LSHL);
                break;
              default:
                throw new UnreachableCodeException();
            }
          }

          @Override
          public void _case(SignedRightShift x) {
            switch (getType().getBasicType()) {
              case INTEGER:
                shift(emitter, Opcodes.ISHR);
                break;
              case LONG:
                shift(emitter, Opcodes.LSHR);
                break;
              default:
                throw new UnreachableCodeException();
            }
          }

          @Override
          public void _case(UnsignedRightShift x) {
            switch (getType().getBasicType()) {
              case INTEGER:
                shift(emitter, Opcodes.IUSHR);
                break;
              case LONG:
                shift(emitter, Opcodes.LUSHR);
                break;
              default:
                throw new UnreachableCodeException();
            }
          }

          public void _case(BitwiseXor x) {
            switch (getType().getBasicType()) {
              case INTEGER:
              // Boolean results use the int opcodes because JVM booleans are ints: true ^ false
              // unboxes to 1 and 0, IXOR gives 1, and the result is boxed as Boolean.
              case BOOLEAN:
                emitArithmetic(emitter, Opcodes.IXOR);
                break;
              case LONG:
                emitArithmetic(emitter, Opcodes.LXOR);
                break;
              default:
                throw new UnreachableCodeException();
            }
          }

          public void _case(BitwiseAnd x) {
            switch (getType().getBasicType()) {
              case INTEGER:
              case BOOLEAN:
                emitArithmetic(emitter, Opcodes.IAND);
                break;
              case LONG:
                emitArithmetic(emitter, Opcodes.LAND);
                break;
              default:
                throw new UnreachableCodeException();
            }
          }

          public void _case(BitwiseOr x) {
            switch (getType().getBasicType()) {
              case INTEGER:
              case BOOLEAN:
                emitArithmetic(emitter, Opcodes.IOR);
                break;
              case LONG:
                emitArithmetic(emitter, Opcodes.LOR);
                break;
              default:
                throw new UnreachableCodeException();
            }
          }
        });
  }

  @Override
  public Loc getLoc() {
    return loc;
  }

  private void addition(Emitter emitter) {
    switch (getType().getBasicType()) {
      case INTEGER:
        emitArithmetic(emitter, Opcodes.IADD);
        break;
      case LONG:
        emitArithmetic(emitter, Opcodes.LADD);
        break;
      case STRING:
        // Chained additions are flattened first, so a + b + c becomes one concatenation of [a, b,
        // c] rather than nested ones.
        new StringConcatenation(emitter, loc).emit(foldStringExpressions());
        break;
      case DATE:
      case DATE_TIME:
      case TIME:
        // Date, Datetime and Time sums are library calls on the left operand, not JVM arithmetic.
        addTime(emitter, false);
        break;
      case DECIMAL:
        emitDecimalArithmetic(emitter, DecimalMethods.add());
        break;
      case DOUBLE:
        // For versions between V158 and V168, Double arithmetic goes through Decimal methods; all
        // other versions use the plain DADD opcode.
        if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
          emit158To168DoubleArithmetic(emitter, DecimalMethods.add());
        } else {
          emitArithmetic(emitter, Opcodes.DADD);
        }
        break;
      default:
        throw new UnreachableCodeException();
    }
  }

  /**
   * Subtraction reuses this path by negating the right operand before adding. For example date -
   * 3: the 3 is converted to Integer, unboxed, INEG gives -3, boxed again, and addDays receives
   * -3. The left operand is not converted, since validation makes its type the result type.
   */
  private void addTime(Emitter emitter, boolean negate) {
    left.emit(emitter);
    right.emit(emitter);
    switch (getType().getBasicType()) {
      case TIME:
        // Time and Date take an Integer amount; Datetime below takes a Double, so fractional
        // amounts are kept there.
        TypeConversion.emit(loc, emitter, right.getType(), ApexTypeInfo.INTEGER);
        if (negate) {
          emitter.unbox(ApexTypeInfo.INTEGER);
          emitter.emit(loc, Opcodes.INEG);
          emitter.box(ApexTypeInfo.INTEGER);
        }
        emitter.emit(loc, TimeMethods.addMilliseconds());
        break;
      case DATE:
        TypeConversion.emit(loc, emitter, right.getType(), ApexTypeInfo.INTEGER);
        if (negate) {
          emitter.unbox(ApexTypeInfo.INTEGER);
          emitter.emit(loc, Opcodes.INEG);
          emitter.box(ApexTypeInfo.INTEGER);
        }
        emitter.emit(loc, DateMethods.addDays());
        break;
      case DATE_TIME:
        TypeConversion.emit(loc, emitter, right.getType(), ApexTypeInfo.DOUBLE);
        if (negate) {
          emitter.unbox(ApexTypeInfo.DOUBLE);
          emitter.emit(loc, Opcodes.DNEG);
          emitter.box(ApexTypeInfo.DOUBLE);
        }
        emitter.emit(loc, DateTimeMethods.addDays());
        break;
      default:
        throw new UnreachableCodeException();
    }
  }

  /**
   * Mirrors addition but has no String case, since calculateArithmeticType marks a String in any
   * operator other than Addition invalid.
   */
  private void subtraction(Emitter emitter) {
    switch (getType().getBasicType()) {
      case INTEGER:
        emitArithmetic(emitter, Opcodes.ISUB);
        break;
      case LONG:
        emitArithmetic(emitter, Opcodes.LSUB);
        break;
      case DATE:
      case DATE_TIME:
      case TIME:
        addTime(emitter, true);
        break;
      case DECIMAL:
        emitDecimalArithmetic(emitter, DecimalMethods.subtract());
        break;
      case DOUBLE:
        if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
          emit158To168DoubleArithmetic(emitter, DecimalMethods.subtract());
        } else {
          emitArithmetic(emitter, Opcodes.DSUB);
        }
        break;
      default:
        throw new UnreachableCodeException();
    }
  }

  /**
   * Only numeric types appear here: calculateArithmeticType marks the node invalid for String
   * operands and for date types on the left when the operator is not Addition or Subtraction.
   */
  private void multiplication(Emitter emitter) {
    switch (getType().getBasicType()) {
      case INTEGER:
        emitArithmetic(emitter, Opcodes.IMUL);
        break;
      case LONG:
        emitArithmetic(emitter, Opcodes.LMUL);
        break;
      case DECIMAL:
        emitDecimalArithmetic(emitter, DecimalMethods.multiply());
        break;
      case DOUBLE:
        if (VersionUtil.get(emitter).isBetween(Version.V158, Version.V168)) {
          emit158To168DoubleArithmetic(emitter, DecimalMethods.multiply());
        } else {
          emitArithmetic(emitter, Opcodes.DMUL);
        }
        break;
      default:
        throw new UnreachableCodeException();
    }
  }

  /**
   * Each primitive case duplicates the divisor and reduces the copy to an int that is zero only
   * when the divisor is zero. For 7 / 2 the stack goes [7,2] to [7,2,2]; IFNE pops 2 and jumps to
   * IDIV, leaving 3. For 7 / 0 the copy is 0, so the throw call runs.
   */
  private void division(Emitter emitter) {
    switch (getType().getBasicType()) {
      case INTEGER:
        unboxBothSides(emitter);
        emitter.emit(loc, Opcodes.DUP);
        emitThrowDivideByZeroException(emitter, Opcodes.IDIV);
        break;
      case LONG:
        unboxBothSides(emitter);
        // DUP2 copies the whole 64-bit divisor; LCMP against 0L then leaves 0 only when it was
        // zero.
        emitter.emit(loc, Opcodes.DUP2);
        emitter.emit(loc, Opcodes.LCONST_0);
        emitter.emit(loc, Opcodes.LCMP);
        emitThrowDivideByZeroException(emitter, Opcodes.LDIV);
        break;
      case DECIMAL:
        emitDecimalArithmetic(emitter, DecimalMethods.divide());
        break;
      case DOUBLE:
        unboxBothSides(emitter);
        emitter.emit(loc, Opcodes.DUP2);
        emitter.emit(loc, Opcodes.DCONST_0);
        // DCMPL against 0.0 gives 0 when the divisor equals zero, which includes -0.0; a NaN
        // divisor gives -1 and passes through to DDIV.
        emitter.emit(loc, Opcodes.DCMPL);
        emitThrowDivideByZeroException(emitter, Opcodes.DDIV);
        break;
      default:
        throw new UnreachableCodeException();
    }
  }

  /**
   * Left must be pushed before right because the subtract, divide and shift opcodes take their
   * operands in stack order.
   */
  private void unboxBothSides(Emitter emitter) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());
    emitter.unbox(getType());

    right.emit(emitter);
    TypeConversion.emit(loc, emitter, right.getType(), getType());
    emitter.unbox(getType());
  }

  /**
   * Expects the int test value on top with both unboxed operands beneath it; IFNE consumes that
   * value, so the opcode after the label sees only the operands.
   */
  private void emitThrowDivideByZeroException(Emitter emitter, int operation) {
    final Label branch = new Label();
    emitter.emitJump(loc, Opcodes.IFNE, branch);
    emitter.emit(loc, SystemMethods.throwDivideByZeroException());
    emitter.emit(branch);
    emitter.emit(loc, operation);
    emitter.box(getType());
  }

  /**
   * The shift count is always converted to Integer, because JVM shift instructions take an int
   * count even for long shifts; for Long << Integer, LSHL gets a long and an int.
   */
  private void shift(Emitter emitter, int operation) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());
    emitter.unbox(getType());

    right.emit(emitter);
    TypeConversion.emit(loc, emitter, right.getType(), ApexTypeInfo.INTEGER);
    emitter.unbox(ApexTypeInfo.INTEGER);
    emitter.emit(loc, operation);
    emitter.box(getType());
  }

  /**
   * Decimal operands stay as objects: they are converted to Decimal but not unboxed, and the
   * library method combines them with no box step after.
   */
  private void emitDecimalArithmetic(Emitter emitter, AsmMethod operation) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());

    right.emit(emitter);
    TypeConversion.emit(loc, emitter, right.getType(), getType());

    emitter.emit(loc, operation);
  }

  /**
   * Each operand is converted to Double and wrapped through valueOfDouble, the Decimal operation
   * combines them, and doubleValue turns the result back into a Double value.
   */
  private void emit158To168DoubleArithmetic(Emitter emitter, AsmMethod operation) {
    left.emit(emitter);
    TypeConversion.emit(loc, emitter, left.getType(), getType());
    emitter.emit(loc, DecimalMethods.valueOfDouble());

    right.emit(emitter);
    TypeConversion.emit(loc, emitter, right.getType(), getType());
    emitter.emit(loc, DecimalMethods.valueOfDouble());

    emitter.emit(loc, operation);
    emitter.emit(loc, DecimalMethods.doubleValue());
  }

  /**
   * The shared path for primitive opcodes: both sides are unboxed to the result type, the opcode
   * is applied, and the result is boxed.
   */
  private void emitArithmetic(Emitter emitter, int operation) {
    unboxBothSides(emitter);
    emitter.emit(loc, operation);
    emitter.box(getType());
  }

  /**
   * Rules are tried in order: void operands, any String, a date type on the left, then numeric
   * widening. For example Integer + Double gives DOUBLE and Long * Integer gives LONG.
   */
  private TypeInfo calculateArithmeticType(final SymbolResolver symbols, final ValidationScope scope) {
    final TypeInfo leftType = left.getType();
    final TypeInfo rightType = right.getType();

    // neither side may be void
    if (leftType.equals(ApexTypeInfo.VOID)
        || rightType.equals(ApexTypeInfo.VOID)) {

      // The void check applies only when the current version is V174 or later; for earlier
      // versions a void operand falls through to the later checks.
      if (Version.V174.isLessThanOrEqual(VersionUtil.get(symbols.types().current()))) {
        scope.markInvalid(this, I18nSupport.getString("invalid.void.arithmetic.expression"));
        return UnresolvedTypeInfoFactory.get();
      }
    }

    // A String on either side makes Addition a String concatenation, so 1 + 'a' has type STRING;
    // every other operator is marked invalid.
    if (leftType.equals(ApexTypeInfo.STRING) || rightType.equals(ApexTypeInfo.STRING)) {
      return op.match(new BinaryOp.MatchBlockWithDefault<TypeInfo>() {
        @Override
        public TypeInfo _case(Addition x) {
          return ApexTypeInfo.STRING;
        }

        @Override
        protected TypeInfo _default(BinaryOp x) {
          scope.markInvalid(BinaryExpression.this,
              I18nSupport.getString("invalid.numeric.arguments.expression"));
          return UnresolvedTypeInfoFactory.get();
        }
      });
    }

    // Only the left operand's type selects this branch.
    if (leftType.equals(ApexTypeInfo.DATE)
        || leftType.equals(ApexTypeInfo.DATE_TIME)
        || leftType.equals(ApexTypeInfo.TIME)) {

      // Addition and Subtraction pass silently; any other operator is marked invalid, but the date
      // type is still returned below.
      op._switch(new SwitchBlockWithDefault() {
        @Override
        public void _case(Addition x) {
        }

        @Override
        public void _case(Subtraction x) {
        }

        @Override
        protected void _default(BinaryOp x) {
          scope.markInvalid(BinaryExpression.this,
              I18nSupport.getString("invalid.numeric.arguments.expression"));
        }
      });

      // Date and Time accept an Integer or Long amount, and Datetime accepts Integer, Double or
      // Decimal. The left type is returned even when the node was marked invalid.
      switch (leftType.getBasicType()) {
        case DATE:
          if (!right.getType().equals(ApexTypeInfo.INTEGER)
              && !right.getType().equals(ApexTypeInfo.LONG)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.date.operand.expression"));
          }
          return ApexTypeInfo.DATE;
        case DATE_TIME:
          if (!right.getType().equals(ApexTypeInfo.INTEGER)
              && !right.getType().equals(ApexTypeInfo.DOUBLE)
              && !right.getType().equals(ApexTypeInfo.DECIMAL)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.datetime.operand.expression"));
          }
          return ApexTypeInfo.DATE_TIME;
        case TIME:
          if (!right.getType().equals(ApexTypeInfo.INTEGER)
              && !right.getType().equals(ApexTypeInfo.LONG)) {
            scope.markInvalid(this, I18nSupport.getString("invalid.time.operand.expression"));
          }
          return ApexTypeInfo.TIME;
        default:
          throw new UnreachableCodeException();
      }
    }

    // Reached only with no String and no date type on the left, so anything that is not a number
    // is rejected here.
    if (!leftType.getBasicType().isNumber() || !rightType.getBasicType().isNumber()) {
      scope.markInvalid(this, I18nSupport.getString("invalid.numeric.arguments.expression"));
      return UnresolvedTypeInfoFactory.get();
    }

    // The widest type wins, from Decimal down through Double and Long to Integer; two Integers
    // stay INTEGER.
    if (leftType.equals(ApexTypeInfo.DECIMAL)
        || rightType.equals(ApexTypeInfo.DECIMAL)) {
      return ApexTypeInfo.DECIMAL;
    }

    if (leftType.equals(ApexTypeInfo.DOUBLE)
        || rightType.equals(ApexTypeInfo.DOUBLE)) {
      return ApexTypeInfo.DOUBLE;
    }

    if (leftType.equals(ApexTypeInfo.LONG)
        || rightType.equals(ApexTypeInfo.LONG)) {
      return ApexTypeInfo.LONG;
    }

    return ApexTypeInfo.INTEGER;
  }

  /**
   * Returns the left type except in the old-version case below. For example Long >> Integer gives
   * LONG, and Integer << Long gives INTEGER from version 16.0 on.
   */
  private TypeInfo calculateShiftType(ValidationScope scope, SymbolResolver symbols) {
    final TypeInfo leftType = left.getType();
    final TypeInfo rightType = right.getType();

    // both sides must be Integer or Long
    if (!leftType.getBasicType().isIntegerOrLong()
        || !rightType.getBasicType().isIntegerOrLong()) {
      // The message names the operator, printed through BinaryOpPrinter.
      scope.markInvalid(this, I18nSupport.getString("invalid.shift.operator.arguments",
                                                    new BinaryOpPrinter().print(op, new PrintContext())));
       return UnresolvedTypeInfoFactory.get();
    }

    // Before API version 16.0, an Integer shifted by a Long yields a Long
    final Version version = VersionUtil.get(symbols.types().current());
    // V160.isGreaterThan(version) holds only when the current version is below V160.
    if (Version.V160.isGreaterThan(version) &&
        leftType.getBasicType().equals(BasicType.INTEGER) &&
        rightType.getBasicType().equals(BasicType.LONG)) {
      return ApexTypeInfo.LONG;
    }

    // return type of leftType
    return leftType;
  }

  /**
   * Both Boolean gives BOOLEAN and both Integer gives INTEGER. Any other mix of Integer and Long,
   * such as Integer & Long, gives LONG. Boolean mixed with a number is invalid.
   */
  private TypeInfo calculateBitwiseType(ValidationScope scope) {
    final TypeInfo leftType = left.getType();
    final TypeInfo rightType = right.getType();
    if (leftType.equals(ApexTypeInfo.BOOLEAN)
        && rightType.equals(ApexTypeInfo.BOOLEAN)) {
      return ApexTypeInfo.BOOLEAN;
    }

    if (leftType.equals(ApexTypeInfo.INTEGER)
        && rightType.equals(ApexTypeInfo.INTEGER)) {
      return ApexTypeInfo.INTEGER;
    }

    if (leftType.getBasicType().isIntegerOrLong() && rightType.getBasicType().isIntegerOrLong()) {
      return ApexTypeInfo.LONG;
    }

    scope.markInvalid(
        this, I18nSupport.getString("invalid.bitwise.operator.arguments",
                                    new BinaryOpPrinter().print(op, new PrintContext())));
    return UnresolvedTypeInfoFactory.get();
  }

  /**
   * Flattens chained string additions. Take this snippet: `a + b + c + d`. The order of
   * evaluation is: `(((a + b) + c) + d)`. This method will return `{a, b, c, d}`, so the parts
   * can be emitted as a single concatenation.
   */
  private List<Expression> foldStringExpressions() {
    ImmutableList.Builder<Expression> builder = ImmutableList.builder();

    if (!isStringAppend(left)) {
      // The left side is not a string append, so there is nothing to unfold.
      builder.add(left);
      builder.add(right);
      return builder.build();
    }

    // Unfold the left side.
    Deque<Expression> expressions = Queues.newArrayDeque();
    // For ((a + b) + c) + d, this node's left is (a + b) + c. The loop pushes it, then a + b, then
    // a, and stops because a is not a string append. Popping a, then a + b (taking b), then (a +
    // b) + c (taking c) gives a, b, c, and d is added last.
    expressions.push(left);
    while (isStringAppend(expressions.peek())) {
      BinaryExpression current = (BinaryExpression) expressions.peek();
      expressions.push(current.left);
    }

    builder.add(expressions.pop());
    while (!expressions.isEmpty()) {
      // Every element under the bottom one passed isStringAppend, so this cast always holds.
      builder.add(((BinaryExpression) expressions.pop()).right);
    }

    // The right expression is added as is.
    builder.add(right);

    return builder.build();
  }

  /**
   * A numeric sum such as (1 + 2) + 's' has left type INTEGER, so it fails this check and is kept
   * whole instead of being split into string parts. Only left-nested appends are unfolded, so a +
   * (b + c) keeps b + c as one element.
   */
  private boolean isStringAppend(Expression expression) {
    return expression.getType().equals(ApexTypeInfo.STRING)
        && expression instanceof BinaryExpression
        && ((BinaryExpression) expression).op.match(
            new BinaryOp.MatchBlockWithDefault<Boolean>() {
              @Override
              public Boolean _case(Addition x) {
                return true;
              }

              @Override
              protected Boolean _default(BinaryOp x) {
                return false;
              }
            });
  }
}
