/*
 * Strategies for emitting the bytecode of an equality or ordering test that jumps to a false label
 * when the test fails. Each strategy splits its work into emitUnbox, which prepares an operand,
 * and emitComparison, which consumes both operands and branches. The strategies differ in how they
 * reach the branch: a direct int compare-and-jump, a long or double compare instruction followed
 * by a zero test, a method call whose boxed Integer result is unboxed and tested, an ID compare
 * call with an extra flag, or a reference-identity jump. The jump opcodes are supplied by
 * ComparisonFactory.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Label;

public interface Comparison {
    /**
     * Only the two primitive strategies unbox; the others leave this empty, so their operands stay
     * as object references.
     */
    void emitUnbox(Emitter emitter, TypeInfo type);

    /**
     * Emits the comparison instructions for the operator, jumping to the false label when the comparison fails.
     *
     * <p>No result is left on the stack.
     */
    void emitComparison(Loc loc, Emitter emitter, Label falseLabel);

    /**
     * Compares two unboxed int values on the stack with a single conditional jump.
     */
    final class UnaryComparison implements Comparison {
        /**
         * Holds an IF_ICMPxx two-operand jump, which both compares the two ints and branches, so
         * one instruction is enough.
         */
        private final int unaryOpcode;

        public UnaryComparison(int unaryOpcode) {
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * Compares two unboxed long or double values with a compare instruction, then jumps on its result.
     */
    final class BinaryComparison implements Comparison {
        /**
         * An IFxx zero test applied to the result of binaryOpcode.
         */
        private final int unaryOpcode;
        /**
         * LCMP, DCMPL or DCMPG; each pops two values and pushes -1, 0 or 1.
         */
        private final int binaryOpcode;

        public BinaryComparison(int unaryOpcode, int binaryOpcode) {
            this.unaryOpcode = unaryOpcode;
            this.binaryOpcode = binaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            // Example: for long a <= b, the factory passes LCMP and IFGT. If a is 5 and b is 3,
            // LCMP pushes 1, IFGT takes the jump, and the test is false.
            emitter.emit(loc, binaryOpcode);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * Calls a method to compare two on-stack values and jumps on its integer result.
     */
    final class StaticComparison implements Comparison {
        private final int unaryOpcode;
        private final AsmMethod method;

        public StaticComparison(int unaryOpcode, AsmMethod method) {
            this.unaryOpcode = unaryOpcode;
            this.method = method;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {}

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            // The method is expected to leave a boxed Integer, which is unboxed and then tested
            // against zero by the jump.
            emitter.emit(loc, method);
            emitter.unbox(ApexTypeInfo.INTEGER);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * Compares two IDs through IdMethods.compareTo, which takes a boxed boolean flag as a third
     * argument after the two operands.
     */
    final class IdComparison implements Comparison {
        private final BooleanOp op;
        private final int unaryOpcode;

        public IdComparison(BooleanOp op, int unaryOpcode) {
            this.op = op;
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {}

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            // The flag is false for ==, != and <>, and true for every other operator.
            boolean value = op.match(new BooleanOp.MatchBlockWithDefault<Boolean>() {
                @Override
                public Boolean _case(BooleanOp.DoubleEqual x) {
                    return false;
                }

                @Override
                public Boolean _case(BooleanOp.NotEqual x) {
                    return false;
                }

                @Override
                public Boolean _case(BooleanOp.AltNotEqual x) {
                    return false;
                }

                @Override
                protected Boolean _default(BooleanOp x) {
                    return true;
                }
            });

            // The flag is pushed and boxed after the two operands so it becomes the last argument
            // of the compare call.
            emitter.push(loc, value);
            emitter.box(ApexTypeInfo.BOOLEAN);
            emitter.emit(loc, IdMethods.compareTo());
            emitter.unbox(ApexTypeInfo.INTEGER);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    /**
     * Comparison with a binary operation on an object reference
     */
    final class ReferenceComparison implements Comparison {
        /**
         * IF_ACMPNE or IF_ACMPEQ, which compare the two references directly; nothing is unboxed.
         */
        private final int opcode;

        public ReferenceComparison(int opcode) {
            this.opcode = opcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {}

        @Override
        public void emitComparison(Loc loc, Emitter emitter, Label falseLabel) {
            emitter.emitJump(loc, opcode, falseLabel);
        }
    }
}
