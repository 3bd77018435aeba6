/*
 * Classifies a Boolean operator as AND, OR or, for every other operator, COMPARISON, which
 * BooleanExpression uses to choose how to emit and to flatten operator chains.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;

public enum BooleanExpressionType {

    AND, OR, COMPARISON;

    /**
     * False for any node that is not a BooleanExpression, so other expressions never match any of
     * the three kinds.
     */
    public static boolean isType(Expression expression, BooleanExpressionType type) {
        return expression instanceof BooleanExpression
            && ((BooleanExpression) expression).getBooleanExpressionType() == type;
    }

    public static BooleanExpressionType get(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<BooleanExpressionType>() {
            @Override
            public BooleanExpressionType _case(BooleanOp.And x) {
                return AND;
            }

            @Override
            public BooleanExpressionType _case(BooleanOp.Or x) {
                return OR;
            }

            @Override
            protected BooleanExpressionType _default(BooleanOp x) {
                return COMPARISON;
            }
        });
    }

}
