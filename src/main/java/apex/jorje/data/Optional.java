/*
 * A two-case optional for the data tree, separate from java.util.Optional. The private constructor
 * limits it to Some and None, and callers take a value apart through match or _switch, since there
 * is no get or isPresent. Unlike Loc it has no WithDefault classes, so a MatchBlock must handle
 * both cases.
 */
package apex.jorje.data;

/**
 * A value of the parsed data tree that may be absent: {@code Some} holds it, {@code None} stands
 * for its absence.
 */
public abstract class Optional<A> {

    private Optional() {
    }

    public static <A> Optional<A> _Some(A value) {
        // Nothing rejects a null value, so Some can hold null.
        return new Some<>(value);
    }

    public static <A> Optional<A> _None() {
        return new None<>();
    }

    public abstract <R> R match(MatchBlock<A, R> m);

    public abstract void _switch(SwitchBlock<A> s);

    public interface MatchBlock<A, R> {
        R _case(Some<A> x);

        R _case(None<A> x);
    }

    public interface SwitchBlock<A> {
        void _case(Some<A> x);

        void _case(None<A> x);
    }

    public static final class Some<A> extends Optional<A> {
        public final A value;

        private Some(A value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<A, R> m) {
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock<A> s) {
            s._case(this);
        }
    }

    public static final class None<A> extends Optional<A> {
        private None() {
        }

        @Override
        public <R> R match(MatchBlock<A, R> m) {
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock<A> s) {
            s._case(this);
        }
    }
}
