/*
 * Closed sum type for a literal constant. Its forms are string, 32-bit integer, 64-bit integer,
 * double, decimal, and the three valueless forms null, true and false. Factories build each case
 * through a private constructor and return it as Literal. Readers branch with match, for a result,
 * or _switch, for side effects, and each case calls the _case overload for its own type. Every
 * case stores its own loc, because the base class has none, so a visitor must reach the case type
 * before it can read a location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import java.math.BigDecimal;

/**
 * Parsed data tree: Literal, one nested case class for each form.
 */
public abstract class Literal {

    /**
     * Private, so only the nested cases can extend Literal. This keeps the set of forms closed, so
     * a visitor with all eight overloads covers every possible value.
     */
    private Literal() {
    }

    public static Literal _StringLiteral(Loc loc, String literal) {
        return new StringLiteral(loc, literal);
    }

    /**
     * The boxed Integer limits the value to -2147483648 through 2147483647. Wider integer values
     * have to arrive through _LongLiteral instead.
     */
    public static Literal _IntegerLiteral(Loc loc, Integer literal) {
        return new IntegerLiteral(loc, literal);
    }

    public static Literal _LongLiteral(Loc loc, Long literal) {
        return new LongLiteral(loc, literal);
    }

    /**
     * A Double is binary floating point, so a value such as 0.1 is held only approximately.
     */
    public static Literal _DoubleLiteral(Loc loc, Double literal) {
        return new DoubleLiteral(loc, literal);
    }

    /**
     * BigDecimal keeps exact digits and scale. For example, 1.50 is stored with scale 2 and
     * compares unequal under equals to 1.5, unlike the DoubleLiteral case.
     */
    public static Literal _DecimalLiteral(Loc loc, BigDecimal literal) {
        return new DecimalLiteral(loc, literal);
    }

    /**
     * The null, true and false factories take only a location, because the case class itself says
     * which value was written.
     */
    public static Literal _NullLiteral(Loc loc) {
        return new NullLiteral(loc);
    }

    public static Literal _TrueLiteral(Loc loc) {
        return new TrueLiteral(loc);
    }

    public static Literal _FalseLiteral(Loc loc) {
        return new FalseLiteral(loc);
    }

    /**
     * Double dispatch: each case calls m._case(this), and because this has the static type of the
     * case class, Java picks the matching overload at compile time.
     */
    public abstract <R> R match(MatchBlock<R> m);

    /**
     * Same dispatch as match, for visitors that act by side effect and return nothing.
     */
    public abstract void _switch(SwitchBlock s);

    /**
     * Visitor with one overload per form. Implementing it directly forces all eight to be written,
     * so adding a form breaks such implementations at compile time until they handle it.
     */
    public interface MatchBlock<R> {
        R _case(StringLiteral x);

        R _case(IntegerLiteral x);

        R _case(LongLiteral x);

        R _case(DoubleLiteral x);

        R _case(DecimalLiteral x);

        R _case(NullLiteral x);

        R _case(TrueLiteral x);

        R _case(FalseLiteral x);
    }

    /**
     * Sends every form to _default unless overridden. For example, a visitor that overrides
     * _case(StringLiteral) to return true and _default to return false yields false for a
     * TrueLiteral. That call goes match, then the inherited _case(TrueLiteral), then _default(x).
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(StringLiteral x) {
            return _default(x);
        }

        @Override
        public R _case(IntegerLiteral x) {
            return _default(x);
        }

        @Override
        public R _case(LongLiteral x) {
            return _default(x);
        }

        @Override
        public R _case(DoubleLiteral x) {
            return _default(x);
        }

        @Override
        public R _case(DecimalLiteral x) {
            return _default(x);
        }

        @Override
        public R _case(NullLiteral x) {
            return _default(x);
        }

        @Override
        public R _case(TrueLiteral x) {
            return _default(x);
        }

        @Override
        public R _case(FalseLiteral x) {
            return _default(x);
        }

        /**
         * Gets the node typed as the base Literal, so reading loc or the value needs a cast or a
         * further match.
         */
        protected abstract R _default(Literal x);
    }

    public interface SwitchBlock {
        void _case(StringLiteral x);

        void _case(IntegerLiteral x);

        void _case(LongLiteral x);

        void _case(DoubleLiteral x);

        void _case(DecimalLiteral x);

        void _case(NullLiteral x);

        void _case(TrueLiteral x);

        void _case(FalseLiteral x);
    }

    /**
     * Void counterpart of MatchBlockWithDefault. Unoverridden forms go to one _default call.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(StringLiteral x) {
            _default(x);
        }

        @Override
        public void _case(IntegerLiteral x) {
            _default(x);
        }

        @Override
        public void _case(LongLiteral x) {
            _default(x);
        }

        @Override
        public void _case(DoubleLiteral x) {
            _default(x);
        }

        @Override
        public void _case(DecimalLiteral x) {
            _default(x);
        }

        @Override
        public void _case(NullLiteral x) {
            _default(x);
        }

        @Override
        public void _case(TrueLiteral x) {
            _default(x);
        }

        @Override
        public void _case(FalseLiteral x) {
            _default(x);
        }

        protected abstract void _default(Literal x);
    }

    /**
     * Holds the string value exactly as passed, with its location. The value is not checked or
     * altered here.
     */
    public static final class StringLiteral extends Literal {
        public final Loc loc;
        public final String literal;

        private StringLiteral(Loc loc, String literal) {
            this.loc = loc;
            this.literal = literal;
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

    public static final class IntegerLiteral extends Literal {
        public final Loc loc;
        /**
         * Boxed rather than int, so the field can hold null. Nothing here rejects that.
         */
        public final Integer literal;

        private IntegerLiteral(Loc loc, Integer literal) {
            this.loc = loc;
            this.literal = literal;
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
     * Same shape as IntegerLiteral, but holding a 64-bit boxed value.
     */
    public static final class LongLiteral extends Literal {
        public final Loc loc;
        public final Long literal;

        private LongLiteral(Loc loc, Long literal) {
            this.loc = loc;
            this.literal = literal;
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

    public static final class DoubleLiteral extends Literal {
        public final Loc loc;
        public final Double literal;

        private DoubleLiteral(Loc loc, Double literal) {
            this.loc = loc;
            this.literal = literal;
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

    public static final class DecimalLiteral extends Literal {
        public final Loc loc;
        /**
         * Exact decimal value, kept as the BigDecimal reference passed in.
         */
        public final BigDecimal literal;

        private DecimalLiteral(Loc loc, BigDecimal literal) {
            this.loc = loc;
            this.literal = literal;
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
     * Carries only its location. The null value is implied by the class, so there is no literal
     * field to read.
     */
    public static final class NullLiteral extends Literal {
        public final Loc loc;

        private NullLiteral(Loc loc) {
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
     * Like FalseLiteral, this case encodes its boolean value in the type and stores only loc.
     */
    public static final class TrueLiteral extends Literal {
        public final Loc loc;

        private TrueLiteral(Loc loc) {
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

    public static final class FalseLiteral extends Literal {
        public final Loc loc;

        private FalseLiteral(Loc loc) {
            this.loc = loc;
        }

        /**
         * Dispatches to _case(FalseLiteral), the last overload declared in each visitor type.
         */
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
