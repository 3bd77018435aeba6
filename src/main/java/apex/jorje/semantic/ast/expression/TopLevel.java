/*
 * Decides which parsed expressions may stand alone as a statement. Assignments, prefix and postfix
 * increment or decrement, four kinds of method call, and `new` are accepted, and any other
 * expression kind is refused.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;

public enum TopLevel {
    YES, NO;

    /**
     * This is matched on the raw parse-tree expression, not on a semantic node. For example,
     * `foo();` or `x++;` returns true, while `a + b;` falls to the default and returns false.
     */
    public static boolean canBeTopLevel(final Expr expr) {
        return expr.match(new Expr.MatchBlockWithDefault<Boolean>() {
            // expressions which can have side-effects must be fine
            @Override
            public Boolean _case(Expr.AssignmentExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.PrefixExpr x) {
                // Only increment and decrement prefixes count. For example, `-x` or `!x` reaches
                // the nested default and returns false.
                return x.op.match(new PrefixOp.MatchBlockWithDefault<Boolean>() {
                    @Override
                    public Boolean _case(PrefixOp.PrefixInc x) {
                        return true;
                    }

                    @Override
                    public Boolean _case(PrefixOp.PrefixDec x) {
                        return true;
                    }

                    @Override
                    protected Boolean _default(PrefixOp x) {
                        return false;
                    }
                });
            }

            @Override
            public Boolean _case(Expr.PostfixExpr x) {
                // Unlike the prefix match, this uses `MatchBlock` with no default. Both of its
                // cases return true.
                return x.op.match(new PostfixOp.MatchBlock<Boolean>() {
                    @Override
                    public Boolean _case(PostfixOp.PostfixInc x) {
                        return true;
                    }

                    @Override
                    public Boolean _case(PostfixOp.PostfixDec x) {
                        return true;
                    }
                });
            }

            @Override
            public Boolean _case(Expr.MethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.JavaMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.SuperMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.ThisMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.NewExpr x) {
                return true;
            }

            // everything else is not a legal statement
            @Override
            protected Boolean _default(Expr x) {
                return false;
            }
        });
    }
}
