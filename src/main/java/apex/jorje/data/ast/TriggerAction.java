/*
 * Models a trigger's action as a closed set of four case classes: insert, update, delete and
 * undelete. Instances come only from the static factories. Callers branch on them with match,
 * which returns a value, or with _switch, which returns nothing. Each case class passes itself to
 * the matching _case overload, so the visitor method for its own class runs with no cast. The
 * WithDefault bases let a visitor handle a few forms and send the rest to one fallback.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: TriggerAction, one nested case class for each form.
 */
public abstract class TriggerAction {

    /**
     * The constructor is private, so only the nested classes can extend this class. Adding a form
     * means adding a factory, a case class and a _case method to all four block types.
     */
    private TriggerAction() {
    }

    /**
     * Every factory call returns a new instance, so two insert actions are different objects;
     * compare forms with match or _switch, not ==.
     */
    public static TriggerAction _TriggerInsert() {
        return new TriggerInsert();
    }

    public static TriggerAction _TriggerUpdate() {
        return new TriggerUpdate();
    }

    public static TriggerAction _TriggerDelete() {
        return new TriggerDelete();
    }

    public static TriggerAction _TriggerUndelete() {
        return new TriggerUndelete();
    }

    /**
     * This is double dispatch: the concrete subclass calls m._case(this), so the overload for its
     * own class runs, and that result is returned unchanged.
     */
    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(TriggerInsert x);

        R _case(TriggerUpdate x);

        R _case(TriggerDelete x);

        R _case(TriggerUndelete x);
    }

    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TriggerInsert x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerUpdate x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerDelete x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerUndelete x) {
            return _default(x);
        }

        /**
         * Receives every form whose _case the subclass did not override, typed as the base
         * TriggerAction.
         */
        protected abstract R _default(TriggerAction x);
    }

    public interface SwitchBlock {
        void _case(TriggerInsert x);

        void _case(TriggerUpdate x);

        void _case(TriggerDelete x);

        void _case(TriggerUndelete x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(TriggerInsert x) {
            _default(x);
        }

        @Override
        public void _case(TriggerUpdate x) {
            _default(x);
        }

        @Override
        public void _case(TriggerDelete x) {
            _default(x);
        }

        @Override
        public void _case(TriggerUndelete x) {
            _default(x);
        }

        protected abstract void _default(TriggerAction x);
    }

    public static final class TriggerInsert extends TriggerAction {
        private TriggerInsert() {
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

    public static final class TriggerUpdate extends TriggerAction {
        private TriggerUpdate() {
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

    public static final class TriggerDelete extends TriggerAction {
        private TriggerDelete() {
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

    public static final class TriggerUndelete extends TriggerAction {
        private TriggerUndelete() {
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
