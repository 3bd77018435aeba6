/*
 * A closed sum type with ten data-free cases, one per binary operator form. Callers get a value
 * through the underscore factories and take it apart with match, which returns a result, or
 * _switch, which does not; each case class calls the _case overload for its own type. The
 * WithDefault classes forward every case to _default, so a visitor can override only the cases it
 * treats specially. Adding a case means extending both interfaces and both default classes.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: BinaryOp, one nested case class for each form.
 */
public abstract class BinaryOp {

    /**
     * Private, so only the nested case classes can extend BinaryOp and the ten visitor methods
     * cover every value.
     */
    private BinaryOp() {
    }

    /**
     * Every factory makes a new object and no case overrides equals, so two Addition values differ
     * under both equals and ==; compare kinds with match or instanceof.
     */
    public static BinaryOp _Addition() {
        return new Addition();
    }

    public static BinaryOp _Subtraction() {
        return new Subtraction();
    }

    public static BinaryOp _Multiplication() {
        return new Multiplication();
    }

    public static BinaryOp _Division() {
        return new Division();
    }

    public static BinaryOp _LeftShift() {
        return new LeftShift();
    }

    public static BinaryOp _SignedRightShift() {
        return new SignedRightShift();
    }

    public static BinaryOp _UnsignedRightShift() {
        return new UnsignedRightShift();
    }

    public static BinaryOp _BitwiseXor() {
        return new BitwiseXor();
    }

    public static BinaryOp _BitwiseAnd() {
        return new BitwiseAnd();
    }

    public static BinaryOp _BitwiseOr() {
        return new BitwiseOr();
    }

    /**
     * Returns whatever the chosen _case returns; with a null visitor, the case's call throws
     * NullPointerException.
     */
    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(Addition x);

        R _case(Subtraction x);

        R _case(Multiplication x);

        R _case(Division x);

        R _case(LeftShift x);

        R _case(SignedRightShift x);

        R _case(UnsignedRightShift x);

        R _case(BitwiseXor x);

        R _case(BitwiseAnd x);

        R _case(BitwiseOr x);
    }

    /**
     * Useful when only a few operators matter: override those _case methods and let _default
     * receive the rest typed as BinaryOp.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(Addition x) {
            return _default(x);
        }

        @Override
        public R _case(Subtraction x) {
            return _default(x);
        }

        @Override
        public R _case(Multiplication x) {
            return _default(x);
        }

        @Override
        public R _case(Division x) {
            return _default(x);
        }

        @Override
        public R _case(LeftShift x) {
            return _default(x);
        }

        @Override
        public R _case(SignedRightShift x) {
            return _default(x);
        }

        @Override
        public R _case(UnsignedRightShift x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseXor x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseAnd x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseOr x) {
            return _default(x);
        }

        /**
         * Receives each case that is not overridden, with its static type widened to BinaryOp.
         */
        protected abstract R _default(BinaryOp x);
    }

    public interface SwitchBlock {
        void _case(Addition x);

        void _case(Subtraction x);

        void _case(Multiplication x);

        void _case(Division x);

        void _case(LeftShift x);

        void _case(SignedRightShift x);

        void _case(UnsignedRightShift x);

        void _case(BitwiseXor x);

        void _case(BitwiseAnd x);

        void _case(BitwiseOr x);
    }

    /**
     * The void counterpart of MatchBlockWithDefault, for visitors that act instead of returning a
     * value.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(Addition x) {
            _default(x);
        }

        @Override
        public void _case(Subtraction x) {
            _default(x);
        }

        @Override
        public void _case(Multiplication x) {
            _default(x);
        }

        @Override
        public void _case(Division x) {
            _default(x);
        }

        @Override
        public void _case(LeftShift x) {
            _default(x);
        }

        @Override
        public void _case(SignedRightShift x) {
            _default(x);
        }

        @Override
        public void _case(UnsignedRightShift x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseXor x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseAnd x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseOr x) {
            _default(x);
        }

        protected abstract void _default(BinaryOp x);
    }

    /**
     * Each case class implements match and _switch itself, because Java picks the _case overload
     * from the static type, and that type is the concrete class only inside the class.
     */
    public static final class Addition extends BinaryOp {
        private Addition() {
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

    /**
     * Like Addition it holds no fields, so all Subtraction values behave the same apart from
     * identity.
     */
    public static final class Subtraction extends BinaryOp {
        private Subtraction() {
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

    /**
     * Final, so an instanceof check against it identifies the case exactly.
     */
    public static final class Multiplication extends BinaryOp {
        private Multiplication() {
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

    /**
     * Dispatches to the Division overload; a visitor built on MatchBlockWithDefault sees it in
     * _default unless it overrides that overload.
     */
    public static final class Division extends BinaryOp {
        private Division() {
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

    public static final class LeftShift extends BinaryOp {
        private LeftShift() {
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

    public static final class SignedRightShift extends BinaryOp {
        private SignedRightShift() {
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

    /**
     * Its match and _switch call the UnsignedRightShift overloads, which are separate from the
     * SignedRightShift ones, so a visitor handling shifts must cover three cases.
     */
    public static final class UnsignedRightShift extends BinaryOp {
        private UnsignedRightShift() {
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

    public static final class BitwiseXor extends BinaryOp {
        private BitwiseXor() {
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

    public static final class BitwiseAnd extends BinaryOp {
        private BitwiseAnd() {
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

    /**
     * The last case; the two interfaces list the same ten cases in the same order as the
     * factories.
     */
    public static final class BitwiseOr extends BinaryOp {
        private BitwiseOr() {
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
