/*
 * A closed two-case sum type for assignment operators: Equals carries nothing and OpEquals carries
 * the BinaryOp it combines with. Each case dispatches itself to the matching _case of a MatchBlock
 * or SwitchBlock, and the WithDefault classes send both cases to one _default.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: AssignmentOp, one nested case class for each form.
 */
public abstract class AssignmentOp {

    private AssignmentOp() {
    }

    /**
     * Makes a new object per call; with no equals override, two Equals values are equal only if
     * identical, so test the case with match, not equals.
     */
    public static AssignmentOp _Equals() {
        return new Equals();
    }

    /**
     * The op is stored as given without a null check; every OpEquals is the same case to match,
     * which must read x.op to tell the operators apart.
     */
    public static AssignmentOp _OpEquals(BinaryOp op) {
        return new OpEquals(op);
    }

    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(Equals x);

        R _case(OpEquals x);
    }

    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(Equals x) {
            return _default(x);
        }

        @Override
        public R _case(OpEquals x) {
            return _default(x);
        }

        protected abstract R _default(AssignmentOp x);
    }

    public interface SwitchBlock {
        void _case(Equals x);

        void _case(OpEquals x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(Equals x) {
            _default(x);
        }

        @Override
        public void _case(OpEquals x) {
            _default(x);
        }

        protected abstract void _default(AssignmentOp x);
    }

    public static final class Equals extends AssignmentOp {
        private Equals() {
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

    public static final class OpEquals extends AssignmentOp {
        public final BinaryOp op;

        private OpEquals(BinaryOp op) {
            this.op = op;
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
