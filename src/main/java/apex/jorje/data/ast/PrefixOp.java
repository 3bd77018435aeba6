/*
 * Represents the seven prefix operator forms as a closed family of final nested classes, created
 * through static factories and inspected through match or _switch. Six forms carry no data; only
 * Cast stores a TypeRef. Each subclass passes itself to the visitor's _case overload. The
 * WithDefault adapters collapse any case a visitor leaves alone into _default.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: PrefixOp, one nested case class for each form.
 */
public abstract class PrefixOp {

    /**
     * Private, so no class outside this file can add an eighth form that the visitors would not
     * handle.
     */
    private PrefixOp() {
    }

    /**
     * Each call allocates a new instance even though Positive has no fields, so two Positive
     * values are never ==. The same holds for the other dataless forms; compare them with match,
     * _switch or instanceof.
     */
    public static PrefixOp _Positive() {
        return new Positive();
    }

    public static PrefixOp _Negative() {
        return new Negative();
    }

    public static PrefixOp _Not() {
        return new Not();
    }

    public static PrefixOp _BitwiseComplement() {
        return new BitwiseComplement();
    }

    public static PrefixOp _PrefixInc() {
        return new PrefixInc();
    }

    public static PrefixOp _PrefixDec() {
        return new PrefixDec();
    }

    /**
     * The only factory with an argument; the TypeRef is stored as given, with no null check.
     */
    public static PrefixOp _Cast(TypeRef type) {
        return new Cast(type);
    }

    /**
     * Returns the result of the visitor's _case for this node's concrete class.
     */
    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    /**
     * Seven cases, and a concrete implementer must write all of them; extend MatchBlockWithDefault
     * when only a few operators matter.
     */
    public interface MatchBlock<R> {
        R _case(Positive x);

        R _case(Negative x);

        R _case(Not x);

        R _case(BitwiseComplement x);

        R _case(PrefixInc x);

        R _case(PrefixDec x);

        R _case(Cast x);
    }

    /**
     * Example: a subclass overriding only _case(Cast) and _default. Calling match on a Not goes
     * through Not.match, then _case(Not) here, then _default with the node typed as PrefixOp. A
     * Cast reaches the override and can read its type.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(Positive x) {
            return _default(x);
        }

        @Override
        public R _case(Negative x) {
            return _default(x);
        }

        @Override
        public R _case(Not x) {
            return _default(x);
        }

        @Override
        public R _case(BitwiseComplement x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixInc x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixDec x) {
            return _default(x);
        }

        @Override
        public R _case(Cast x) {
            return _default(x);
        }

        protected abstract R _default(PrefixOp x);
    }

    /**
     * Void twin of MatchBlock; both must gain a _case together whenever a form is added.
     */
    public interface SwitchBlock {
        void _case(Positive x);

        void _case(Negative x);

        void _case(Not x);

        void _case(BitwiseComplement x);

        void _case(PrefixInc x);

        void _case(PrefixDec x);

        void _case(Cast x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(Positive x) {
            _default(x);
        }

        @Override
        public void _case(Negative x) {
            _default(x);
        }

        @Override
        public void _case(Not x) {
            _default(x);
        }

        @Override
        public void _case(BitwiseComplement x) {
            _default(x);
        }

        @Override
        public void _case(PrefixInc x) {
            _default(x);
        }

        @Override
        public void _case(PrefixDec x) {
            _default(x);
        }

        @Override
        public void _case(Cast x) {
            _default(x);
        }

        /**
         * Receives every form not overridden, typed as the base PrefixOp. Only a Cast has data to
         * read, and reaching it needs a cast or a nested match.
         */
        protected abstract void _default(PrefixOp x);
    }

    public static final class Positive extends PrefixOp {
        private Positive() {
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            // Overload choice is fixed at compile time by the static type of this, Positive; each
            // other form repeats this with its own class.
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }
    }

    public static final class Negative extends PrefixOp {
        private Negative() {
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

    public static final class Not extends PrefixOp {
        private Not() {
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

    public static final class BitwiseComplement extends PrefixOp {
        private BitwiseComplement() {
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

    public static final class PrefixInc extends PrefixOp {
        private PrefixInc() {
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

    public static final class PrefixDec extends PrefixOp {
        private PrefixDec() {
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
     * The one form with a payload, the TypeRef given to _Cast.
     */
    public static final class Cast extends PrefixOp {
        public final TypeRef type;

        private Cast(TypeRef type) {
            this.type = type;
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
