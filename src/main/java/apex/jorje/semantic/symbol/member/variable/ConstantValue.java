/*
 * Reduces an optional field initializer to a constant. A literal that yields a String is kept; no
 * initializer, a non-literal expression, or a literal of any other type all give null.
 * FieldInfo.Builder.setValue stores this result as the field's value.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.expression.LiteralExpression;

public class ConstantValue {
  public static Object get(Optional<Expr> assignment) {
    return assignment.match(
        new Optional.MatchBlock<Expr, Object>() {
          @Override
          public Object _case(Optional.Some<Expr> x) {
            return x.value.match(
                new Expr.MatchBlockWithDefault<Object>() {
                  @Override
                  public Object _case(Expr.LiteralExpr x) {
                    Object literal = LiteralExpression.getLiteral(x);
                    // A literal whose value is not a String is dropped to null here as well.
                    return literal instanceof String ? literal : null;
                  }

                  @Override
                  protected Object _default(Expr x) {
                    return null;
                  }
                });
          }

          @Override
          public Object _case(Optional.None<Expr> x) {
            return null;
          }
        });
  }
}
