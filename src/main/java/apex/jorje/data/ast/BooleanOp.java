/*
 * A closed sum type of eleven comparison and logical operator cases; unlike BinaryOp, every case
 * carries the Loc where it appeared. Factories build the cases, match and _switch call the _case
 * overload for the concrete class, and the WithDefault classes forward every case to a single
 * _default. Nothing here compares operands or evaluates anything: a value records only which
 * operator case it is and its location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * Parsed data tree: BooleanOp, one nested case class for each form.
 */
public abstract class BooleanOp {

    /**
     * Private, so the eleven nested classes are the only subclasses and a full MatchBlock handles
     * every value.
     */
    private BooleanOp() {
    }

    /**
     * Each factory stores the Loc as given, whether a RealLoc or a SyntheticLoc, and never checks
     * it for null.
     */
    public static BooleanOp _DoubleEqual(Loc loc) {
        return new DoubleEqual(loc);
    }

    /**
     * TripleEqual and NotTripleEqual are separate cases from DoubleEqual and NotEqual, so a
     * visitor must handle all four to cover every equality form.
     */
    public static BooleanOp _TripleEqual(Loc loc) {
        return new TripleEqual(loc);
    }

    public static BooleanOp _NotTripleEqual(Loc loc) {
        return new NotTripleEqual(loc);
    }

    public static BooleanOp _NotEqual(Loc loc) {
        return new NotEqual(loc);
    }

    /**
     * AltNotEqual is a case of its own beside NotEqual; a visitor that treats them alike must
     * route both to the same code.
     */
    public static BooleanOp _AltNotEqual(Loc loc) {
        return new AltNotEqual(loc);
    }

    public static BooleanOp _LessThan(Loc loc) {
        return new LessThan(loc);
    }

    public static BooleanOp _GreaterThan(Loc loc) {
        return new GreaterThan(loc);
    }

    public static BooleanOp _LessThanEqual(Loc loc) {
        return new LessThanEqual(loc);
    }

    public static BooleanOp _GreaterThanEqual(Loc loc) {
        return new GreaterThanEqual(loc);
    }

    public static BooleanOp _And(Loc loc) {
        return new And(loc);
    }

    public static BooleanOp _Or(Loc loc) {
        return new Or(loc);
    }

    /**
     * Returns the value of the chosen _case; with a null visitor the call throws
     * NullPointerException.
     */
    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(DoubleEqual x);

        R _case(TripleEqual x);

        R _case(NotTripleEqual x);

        R _case(NotEqual x);

        R _case(AltNotEqual x);

        R _case(LessThan x);

        R _case(GreaterThan x);

        R _case(LessThanEqual x);

        R _case(GreaterThanEqual x);

        R _case(And x);

        R _case(Or x);
    }

    /**
     * Override only the cases that matter; the rest arrive in _default typed as BooleanOp. There
     * the loc cannot be read without matching again or casting, because the base class declares no
     * loc.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(DoubleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(TripleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(NotTripleEqual x) {
            return _default(x);
        }

        @Override
        public R _case(NotEqual x) {
            return _default(x);
        }

        @Override
        public R _case(AltNotEqual x) {
            return _default(x);
        }

        @Override
        public R _case(LessThan x) {
            return _default(x);
        }

        @Override
        public R _case(GreaterThan x) {
            return _default(x);
        }

        @Override
        public R _case(LessThanEqual x) {
            return _default(x);
        }

        @Override
        public R _case(GreaterThanEqual x) {
            return _default(x);
        }

        @Override
        public R _case(And x) {
            return _default(x);
        }

        @Override
        public R _case(Or x) {
            return _default(x);
        }

        protected abstract R _default(BooleanOp x);
    }

    public interface SwitchBlock {
        void _case(DoubleEqual x);

        void _case(TripleEqual x);

        void _case(NotTripleEqual x);

        void _case(NotEqual x);

        void _case(AltNotEqual x);

        void _case(LessThan x);

        void _case(GreaterThan x);

        void _case(LessThanEqual x);

        void _case(GreaterThanEqual x);

        void _case(And x);

        void _case(Or x);
    }

    /**
     * The void form of the forwarding visitor, for code that acts on operators instead of
     * computing from them.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(DoubleEqual x) {
            _default(x);
        }

        @Override
        public void _case(TripleEqual x) {
            _default(x);
        }

        @Override
        public void _case(NotTripleEqual x) {
            _default(x);
        }

        @Override
        public void _case(NotEqual x) {
            _default(x);
        }

        @Override
        public void _case(AltNotEqual x) {
            _default(x);
        }

        @Override
        public void _case(LessThan x) {
            _default(x);
        }

        @Override
        public void _case(GreaterThan x) {
            _default(x);
        }

        @Override
        public void _case(LessThanEqual x) {
            _default(x);
        }

        @Override
        public void _case(GreaterThanEqual x) {
            _default(x);
        }

        @Override
        public void _case(And x) {
            _default(x);
        }

        @Override
        public void _case(Or x) {
            _default(x);
        }

        protected abstract void _default(BooleanOp x);
    }

    /**
     * The loc is public and final, and each case declares its own copy, so code holding only a
     * BooleanOp must match before it can read it.
     */
    public static final class DoubleEqual extends BooleanOp {
        public final Loc loc;

        private DoubleEqual(Loc loc) {
            this.loc = loc;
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
     * There is no equals override, so two TripleEqual values with equal locs are still different
     * under equals.
     */
    public static final class TripleEqual extends BooleanOp {
        public final Loc loc;

        private TripleEqual(Loc loc) {
            this.loc = loc;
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

    public static final class NotTripleEqual extends BooleanOp {
        public final Loc loc;

        private NotTripleEqual(Loc loc) {
            this.loc = loc;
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
     * Dispatches only to the NotEqual overload, which AltNotEqual values never reach.
     */
    public static final class NotEqual extends BooleanOp {
        public final Loc loc;

        private NotEqual(Loc loc) {
            this.loc = loc;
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

    public static final class AltNotEqual extends BooleanOp {
        public final Loc loc;

        private AltNotEqual(Loc loc) {
            this.loc = loc;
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

    public static final class LessThan extends BooleanOp {
        public final Loc loc;

        private LessThan(Loc loc) {
            this.loc = loc;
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
     * Its match calls _case(GreaterThan); Java resolves the overload from the static type, which
     * is why each class repeats this method instead of inheriting one.
     */
    public static final class GreaterThan extends BooleanOp {
        public final Loc loc;

        private GreaterThan(Loc loc) {
            this.loc = loc;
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
     * LessThanEqual is a single case, not a combination of LessThan with DoubleEqual.
     */
    public static final class LessThanEqual extends BooleanOp {
        public final Loc loc;

        private LessThanEqual(Loc loc) {
            this.loc = loc;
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

    public static final class GreaterThanEqual extends BooleanOp {
        public final Loc loc;

        private GreaterThanEqual(Loc loc) {
            this.loc = loc;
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
     * And and Or sit in the same type as the comparisons, so a visitor over BooleanOp sees logical
     * and comparison operators alike.
     */
    public static final class And extends BooleanOp {
        public final Loc loc;

        private And(Loc loc) {
            this.loc = loc;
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
     * The last of the eleven cases; a new case needs a factory, a class and a method in each of
     * the four visitor types.
     */
    public static final class Or extends BooleanOp {
        public final Loc loc;

        private Or(Loc loc) {
            this.loc = loc;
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
