/*
 * Closed sum type for the header of a for loop, which is either the enhanced form or the C-style
 * form. The private constructor means only the two nested final classes can extend it. The static
 * factories are the only way code outside builds either case. Readers call match, which returns a
 * value, or _switch, which returns nothing. Each case answers by calling the _case overload for
 * its own type, so the branch is chosen by overload rather than by instanceof tests.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: ForControl, one nested case class for each form.
 * {@code EnhancedForControl.init} holds the loop variable (type and name) and the iterated
 * expression; {@code CStyleForControl.inits} holds the init part as statements (one variable
 * declaration, or one expression statement each), empty when there is none.
 */
public abstract class ForControl {

    private ForControl() {
    }

    /**
     * Returns the base type, so either form can be stored in one ForControl field. The init value
     * is kept as passed.
     */
    public static ForControl _EnhancedForControl(EnhancedForInit init) {
        return new EnhancedForControl(init);
    }

    /**
     * All three arguments are stored as given, with no checks. A header with no test and no update
     * is carried as two empty Optionals, not as nulls.
     */
    public static ForControl _CStyleForControl(List<Stmnt> inits, Optional<Expr> condition, Optional<Expr> control) {
        return new CStyleForControl(inits, condition, control);
    }

    /**
     * Calls back m._case with this typed as the concrete case, and returns that overload's result
     * unchanged.
     */
    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(EnhancedForControl x);

        R _case(CStyleForControl x);
    }

    /**
     * Routes both cases to _default. A visitor that only handles the C-style form overrides that
     * one overload, and an EnhancedForControl then falls through to _default(x).
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(EnhancedForControl x) {
            return _default(x);
        }

        @Override
        public R _case(CStyleForControl x) {
            return _default(x);
        }

        /**
         * Gets the node typed as the base ForControl, so reading init or inits needs a cast or a
         * further match.
         */
        protected abstract R _default(ForControl x);
    }

    public interface SwitchBlock {
        void _case(EnhancedForControl x);

        void _case(CStyleForControl x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(EnhancedForControl x) {
            _default(x);
        }

        @Override
        public void _case(CStyleForControl x) {
            _default(x);
        }

        protected abstract void _default(ForControl x);
    }

    /**
     * Enhanced-loop case holding a single EnhancedForInit and no separate condition or update.
     */
    public static final class EnhancedForControl extends ForControl {
        public final EnhancedForInit init;

        private EnhancedForControl(EnhancedForInit init) {
            this.init = init;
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
     * C-style case, the only one with optional parts; readers must test both Optionals before use.
     */
    public static final class CStyleForControl extends ForControl {
        public final List<Stmnt> inits;
        public final Optional<Expr> condition;
        public final Optional<Expr> control;

        private CStyleForControl(List<Stmnt> inits, Optional<Expr> condition, Optional<Expr> control) {
            this.inits = inits;
            this.condition = condition;
            this.control = control;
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
