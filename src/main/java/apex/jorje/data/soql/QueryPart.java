/*
 * Splits a query's source into alternating pieces, so a bind expression is held apart from the
 * text around it. Consumers walk a parts list with match or _switch. Each case class dispatches to
 * the _case overload for its own class, and the WithDefault bases let a visitor handle one form
 * and send the other to _default.
 */
package apex.jorje.data.soql;

import apex.jorje.data.ast.Expr;

/**
 * Parsed data tree: QueryPart, one nested case class for each form.
 * A piece of a SOQL query or SOSL search as written: plain text, or a {@code :expr} bind.
 */
public abstract class QueryPart {

    /**
     * The constructor is private, so QueryText and QueryBind are the only forms.
     */
    private QueryPart() {
    }

    public static QueryPart _QueryText(String text) {
        return new QueryText(text);
    }

    public static QueryPart _QueryBind(Expr expr) {
        return new QueryBind(expr);
    }

    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(QueryText x);

        R _case(QueryBind x);
    }

    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(QueryText x) {
            return _default(x);
        }

        @Override
        public R _case(QueryBind x) {
            return _default(x);
        }

        protected abstract R _default(QueryPart x);
    }

    public interface SwitchBlock {
        void _case(QueryText x);

        void _case(QueryBind x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(QueryText x) {
            _default(x);
        }

        @Override
        public void _case(QueryBind x) {
            _default(x);
        }

        protected abstract void _default(QueryPart x);
    }

    public static final class QueryText extends QueryPart {
        /**
         * The raw characters between binds, with case and spacing kept as written; the colon that
         * starts the next bind is left out.
         */
        public final String text;

        private QueryText(String text) {
            this.text = text;
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }
    }

    public static final class QueryBind extends QueryPart {
        /**
         * The parsed bind expression. The colon before it belongs neither to this part nor to the
         * text next to it.
         */
        public final Expr expr;

        private QueryBind(Expr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }
    }
}
