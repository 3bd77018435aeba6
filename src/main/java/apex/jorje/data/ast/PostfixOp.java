/*
 * Closed pair of postfix operator forms, PostfixInc and PostfixDec, neither holding data. A
 * private base constructor keeps other classes from adding forms, so match and _switch cover every
 * case through the two _case overloads.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: PostfixOp, one nested case class for each form.
 */
public abstract class PostfixOp {

    private PostfixOp() {
    }

    /**
     * Each factory call creates a fresh instance, so two PostfixInc values are never ==. Tell
     * forms apart by match, _switch or instanceof.
     */
    public static PostfixOp _PostfixInc() {
        return new PostfixInc();
    }

    public static PostfixOp _PostfixDec() {
        return new PostfixDec();
    }

    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(PostfixInc x);

        R _case(PostfixDec x);
    }

    /**
     * Routes both cases to _default; overriding one _case, say PostfixDec, leaves PostfixInc on
     * the fallback.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(PostfixInc x) {
            return _default(x);
        }

        @Override
        public R _case(PostfixDec x) {
            return _default(x);
        }

        protected abstract R _default(PostfixOp x);
    }

    public interface SwitchBlock {
        void _case(PostfixInc x);

        void _case(PostfixDec x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(PostfixInc x) {
            _default(x);
        }

        @Override
        public void _case(PostfixDec x) {
            _default(x);
        }

        protected abstract void _default(PostfixOp x);
    }

    public static final class PostfixInc extends PostfixOp {
        private PostfixInc() {
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            // this has static type PostfixInc here, so the compiler picks _case(PostfixInc).
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }
    }

    public static final class PostfixDec extends PostfixOp {
        private PostfixDec() {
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
