/*
 * Maps each arithmetic, shift and bitwise operator to its Apex symbol through a match block in
 * which every case returns a fixed string; the print context is never read. Equality and logical
 * operators belong to the separate BooleanOp type, as the parser test shows, so they are not
 * printed here.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BinaryOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a binary operator as its symbol, e.g. "<<" or "&".
 */
public class BinaryOpPrinter implements Printer<BinaryOp> {
    @Override
    public String print(BinaryOp op, PrintContext ctx) {
        // match calls only the case for the operator's own kind, so the three shifts stay distinct
        // even though their symbols share characters.
        return op.match(new BinaryOp.MatchBlock<String>() {
            @Override
            public String _case(BinaryOp.Addition x) {
                return "+";
            }

            @Override
            public String _case(BinaryOp.Subtraction x) {
                return "-";
            }

            @Override
            public String _case(BinaryOp.Multiplication x) {
                return "*";
            }

            @Override
            public String _case(BinaryOp.Division x) {
                return "/";
            }

            @Override
            public String _case(BinaryOp.LeftShift x) {
                return "<<";
            }

            @Override
            public String _case(BinaryOp.SignedRightShift x) {
                return ">>";
            }

            @Override
            public String _case(BinaryOp.UnsignedRightShift x) {
                return ">>>";
            }

            @Override
            public String _case(BinaryOp.BitwiseXor x) {
                return "^";
            }

            @Override
            public String _case(BinaryOp.BitwiseAnd x) {
                return "&";
            }

            @Override
            public String _case(BinaryOp.BitwiseOr x) {
                return "|";
            }
        });
    }
}
