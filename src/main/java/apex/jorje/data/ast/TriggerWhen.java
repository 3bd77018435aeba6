/*
 * Models whether a trigger runs before or after its action as two case classes, reached through
 * match for a result or through _switch for side effects. Each case class passes itself to the
 * _case overload for its own class. The WithDefault classes send any case a visitor leaves alone
 * to _default.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: TriggerWhen, one nested case class for each form.
 */
public abstract class TriggerWhen {

    /**
     * The constructor is private, which keeps the forms closed to the two nested classes.
     */
    private TriggerWhen() {
    }

    /**
     * Each call returns a fresh instance, so identity comparison cannot tell timings apart; use
     * match or _switch.
     */
    public static TriggerWhen _TriggerBefore() {
        return new TriggerBefore();
    }

    public static TriggerWhen _TriggerAfter() {
        return new TriggerAfter();
    }

    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(TriggerBefore x);

        R _case(TriggerAfter x);
    }

    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TriggerBefore x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerAfter x) {
            return _default(x);
        }

        protected abstract R _default(TriggerWhen x);
    }

    public interface SwitchBlock {
        void _case(TriggerBefore x);

        void _case(TriggerAfter x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(TriggerBefore x) {
            _default(x);
        }

        @Override
        public void _case(TriggerAfter x) {
            _default(x);
        }

        protected abstract void _default(TriggerWhen x);
    }

    public static final class TriggerBefore extends TriggerWhen {
        private TriggerBefore() {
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

    public static final class TriggerAfter extends TriggerWhen {
        private TriggerAfter() {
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
