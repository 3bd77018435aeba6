/*
 * Chooses the Comparison strategy for an operand type and a boolean operator. Because every
 * strategy jumps to the false label, the jump opcode is usually derived from the negated operator:
 * integer a < b negates to >= and yields IF_ICMPGE, which jumps away when a >= b. The switch picks
 * by basic type: int-like, long, double, method-based value types, ID, and a default object path.
 * The ID and object paths still see the original operator. Operators with no case in a helper end
 * in UnreachableCodeException, so callers may only ask for combinations listed here.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DCMPG;
import static org.objectweb.asm.Opcodes.DCMPL;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.IFGE;
import static org.objectweb.asm.Opcodes.IFGT;
import static org.objectweb.asm.Opcodes.IFLE;
import static org.objectweb.asm.Opcodes.IFLT;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.IF_ACMPEQ;
import static org.objectweb.asm.Opcodes.IF_ACMPNE;
import static org.objectweb.asm.Opcodes.IF_ICMPEQ;
import static org.objectweb.asm.Opcodes.IF_ICMPGE;
import static org.objectweb.asm.Opcodes.IF_ICMPGT;
import static org.objectweb.asm.Opcodes.IF_ICMPLE;
import static org.objectweb.asm.Opcodes.IF_ICMPLT;
import static org.objectweb.asm.Opcodes.IF_ICMPNE;
import static org.objectweb.asm.Opcodes.LCMP;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.TypeInfo;

class ComparisonFactory {
    public static Comparison get(TypeInfo type, BooleanOp op) {
        // negate the op since comparisons express the false condition
        BooleanOp negateOp = negate(op);
        // The zero-test opcode for the negated operator, shared by the long, double, decimal,
        // string, date, time and ID strategies.
        int unaryOpcode = getUnaryOpcode(negateOp);

        switch (type.getBasicType()) {
            case BOOLEAN:
            // Booleans are compared as ints, so they reuse the integer jumps.
            case INTEGER:
                return getIntegerComparison(negateOp);
            case LONG:
                // Example: long a > b negates to <= and gives IFLE; with a equal to b, LCMP pushes
                // 0, IFLE jumps, and the result is false.
                return new Comparison.BinaryComparison(unaryOpcode, LCMP);
            case DOUBLE:
                return getDoubleComparison(negateOp, unaryOpcode);
            case DECIMAL:
                // Decimal, string, date, datetime and time values compare through a method, then
                // IFxx on its unboxed result.
                return new Comparison.StaticComparison(unaryOpcode, DecimalMethods.compareTo());
            case STRING:
                return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareStrings());

            // standard types that aren't compared by-reference
            case DATE:
                return new Comparison.StaticComparison(unaryOpcode, DateMethods.compareTo());
            case DATE_TIME:
                return new Comparison.StaticComparison(unaryOpcode, DateTimeMethods.compareTo());
            case TIME:
                return new Comparison.StaticComparison(unaryOpcode, TimeMethods.compareTo());

            // compared through IdMethods
            case ID:
                // The ID strategy receives the original operator for its boolean flag, but the
                // jump opcode comes from the negated operator.
                return new Comparison.IdComparison(op, unaryOpcode);

            default:
                // Unlike the other branches, the default path derives its opcode from the
                // original, un-negated operator.
                return getObjectComparison(op, getUnaryOpcode(op));
        }
    }

    /**
     * Generates an object comparison for value, user-defined types or any other objects.
     */
    private static Comparison getObjectComparison(BooleanOp op, final int unaryOpcode) {
        // Handles only equality operators: === and !== become reference jumps, and ==, != and <>
        // call compareObjects. Any ordering operator throws.
        return op.match(new BooleanOp.MatchBlockWithDefault<Comparison>() {
            @Override
            public Comparison _case(BooleanOp.TripleEqual x) {
                // For ===, the branch to false happens when the references differ.
                return new Comparison.ReferenceComparison(IF_ACMPNE);
            }

            @Override
            public Comparison _case(BooleanOp.DoubleEqual x) {
                return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareObjects());
            }

            @Override
            public Comparison _case(BooleanOp.NotTripleEqual x) {
                return new Comparison.ReferenceComparison(IF_ACMPEQ);
            }

            @Override
            public Comparison _case(BooleanOp.NotEqual x) {
                return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareObjects());
            }

            @Override
            public Comparison _case(BooleanOp.AltNotEqual x) {
                return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareObjects());
            }

            @Override
            protected Comparison _default(BooleanOp x) {
                throw new UnreachableCodeException();
            }
        });
    }

    /**
     * Maps each operator to its logical opposite, keeping its location. Both != and <> map back to
     * ==. Operators outside these nine cases throw.
     */
    private static BooleanOp negate(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<BooleanOp>() {
            @Override
            public BooleanOp _case(BooleanOp.DoubleEqual x) {
                return BooleanOp._NotEqual(x.loc);
            }
            @Override
            public BooleanOp _case(BooleanOp.TripleEqual x) {
                return BooleanOp._NotTripleEqual(x.loc);
            }

            @Override
            public BooleanOp _case(BooleanOp.NotTripleEqual x) {
                return BooleanOp._TripleEqual(x.loc);
            }
            @Override
            public BooleanOp _case(BooleanOp.NotEqual x) {
                return BooleanOp._DoubleEqual(x.loc);
            }
            @Override
            public BooleanOp _case(BooleanOp.AltNotEqual x) {
                return BooleanOp._DoubleEqual(x.loc);
            }
            @Override
            public BooleanOp _case(BooleanOp.LessThan x) {
                return BooleanOp._GreaterThanEqual(x.loc);
            }
            @Override
            public BooleanOp _case(BooleanOp.GreaterThan x) {
                return BooleanOp._LessThanEqual(x.loc);
            }
            @Override
            public BooleanOp _case(BooleanOp.LessThanEqual x) {
                return BooleanOp._GreaterThan(x.loc);
            }
            @Override
            public BooleanOp _case(BooleanOp.GreaterThanEqual x) {
                return BooleanOp._LessThan(x.loc);
            }
            @Override
            protected BooleanOp _default(BooleanOp x) {
                throw new UnreachableCodeException();
            }
        });
    }

    /**
     * Turns an operator into the IFxx instruction that tests a single int against zero. The == and
     * === cases share IFEQ, and the three not-equal forms share IFNE.
     */
    private static int getUnaryOpcode(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Integer>() {
            @Override
            public Integer _case(BooleanOp.DoubleEqual x) {
                return IFEQ;
            }
            @Override
            public Integer _case(BooleanOp.TripleEqual x) {
                return IFEQ;
            }
            @Override
            public Integer _case(BooleanOp.NotTripleEqual x) {
                return IFNE;
            }
            @Override
            public Integer _case(BooleanOp.NotEqual x) {
                return IFNE;
            }
            @Override
            public Integer _case(BooleanOp.AltNotEqual x) {
                return IFNE;
            }
            @Override
            public Integer _case(BooleanOp.LessThan x) {
                return IFLT;
            }
            @Override
            public Integer _case(BooleanOp.GreaterThan x) {
                return IFGT;
            }
            @Override
            public Integer _case(BooleanOp.LessThanEqual x) {
                return IFLE;
            }
            @Override
            public Integer _case(BooleanOp.GreaterThanEqual x) {
                return IFGE;
            }
            @Override
            protected Integer _default(BooleanOp x) {
                throw new UnreachableCodeException();
            }
        });
    }

    /**
     * Receives the already negated operator, so each case here picks the jump that fires when the
     * original test fails. There is no === case, so identity operators on ints would throw.
     */
    private static Comparison getIntegerComparison(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Comparison>() {
            @Override
            public Comparison _case(BooleanOp.DoubleEqual x) {
                return new Comparison.UnaryComparison(IF_ICMPEQ);
            }
            @Override
            public Comparison _case(BooleanOp.NotEqual x) {
                return new Comparison.UnaryComparison(IF_ICMPNE);
            }
            @Override
            public Comparison _case(BooleanOp.AltNotEqual x) {
                return new Comparison.UnaryComparison(IF_ICMPNE);
            }
            @Override
            public Comparison _case(BooleanOp.LessThan x) {
                return new Comparison.UnaryComparison(IF_ICMPLT);
            }
            @Override
            public Comparison _case(BooleanOp.GreaterThan x) {
                return new Comparison.UnaryComparison(IF_ICMPGT);
            }
            @Override
            public Comparison _case(BooleanOp.LessThanEqual x) {
                return new Comparison.UnaryComparison(IF_ICMPLE);
            }
            @Override
            public Comparison _case(BooleanOp.GreaterThanEqual x) {
                return new Comparison.UnaryComparison(IF_ICMPGE);
            }
            @Override
            protected Comparison _default(BooleanOp x) {
                throw new UnreachableCodeException();
            }
        });
    }

    /**
     * Also receives the negated operator. Equality cases call compareObjects and fix their own
     * zero test rather than using the shared opcode. Ordering cases use DCMPL for < and <=, and
     * DCMPG for > and >=, followed by the shared negated opcode.
     */
    private static Comparison getDoubleComparison(BooleanOp op, final int unaryOpcode) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Comparison>() {
            @Override
            public Comparison _case(BooleanOp.DoubleEqual x) {
                // The case is the negated form, so it serves an original !=, and IFNE jumps to
                // false when the call returns nonzero.
                return new Comparison.StaticComparison(IFNE, SystemMethods.compareObjects());
            }
            @Override
            public Comparison _case(BooleanOp.NotEqual x) {
                return new Comparison.StaticComparison(IFEQ, SystemMethods.compareObjects());
            }
            @Override
            public Comparison _case(BooleanOp.AltNotEqual x) {
                return new Comparison.StaticComparison(IFEQ, SystemMethods.compareObjects());
            }
            @Override
            public Comparison _case(BooleanOp.LessThan x) {
                return new Comparison.BinaryComparison(unaryOpcode, DCMPL);
            }
            @Override
            public Comparison _case(BooleanOp.GreaterThan x) {
                return new Comparison.BinaryComparison(unaryOpcode, DCMPG);
            }
            @Override
            public Comparison _case(BooleanOp.LessThanEqual x) {
                return new Comparison.BinaryComparison(unaryOpcode, DCMPL);
            }
            @Override
            public Comparison _case(BooleanOp.GreaterThanEqual x) {
                return new Comparison.BinaryComparison(unaryOpcode, DCMPG);
            }
            @Override
            protected Comparison _default(BooleanOp x) {
                throw new UnreachableCodeException();
            }
        });
    }
}
