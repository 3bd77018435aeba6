/*
 * A closed sum type: the private constructor admits only the two nested cases. Each case sends
 * itself to the matching _case of a MatchBlock, which returns a value, or of a SwitchBlock, which
 * returns nothing. The WithDefault classes route both cases to one _default, so a caller overrides
 * only the cases it treats differently.
 */
package apex.jorje.data;

/**
 * A place in the source. {@code RealLoc} carries the 1-based line, the 1-based column, and the
 * start and end offsets of its token in the source (end exclusive); {@code SyntheticLoc} means
 * "no source position". Locations compare by value.
 */
public abstract class Loc {

    private Loc() {
    }

    /**
     * Stores the values as given; nothing checks that they are positive or that startIndex does
     * not exceed endIndex.
     */
    public static Loc _RealLoc(int line, int column, int startIndex, int endIndex) {
        return new RealLoc(line, column, startIndex, endIndex);
    }

    /**
     * Returns a new instance each time, but all instances are equal by equals, so callers can
     * compare any two without sharing one.
     */
    public static Loc _SyntheticLoc() {
        return new SyntheticLoc();
    }

    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(RealLoc x);

        R _case(SyntheticLoc x);
    }

    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(RealLoc x) {
            return _default(x);
        }

        @Override
        public R _case(SyntheticLoc x) {
            return _default(x);
        }

        protected abstract R _default(Loc x);
    }

    public interface SwitchBlock {
        void _case(RealLoc x);

        void _case(SyntheticLoc x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(RealLoc x) {
            _default(x);
        }

        @Override
        public void _case(SyntheticLoc x) {
            _default(x);
        }

        protected abstract void _default(Loc x);
    }

    public static final class RealLoc extends Loc {
        public final int line;
        public final int column;
        public final int startIndex;
        public final int endIndex;

        private RealLoc(int line, int column, int startIndex, int endIndex) {
            this.line = line;
            this.column = column;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof RealLoc)) {
                return false;
            }
            RealLoc other = (RealLoc) o;
            return line == other.line && column == other.column
                    && startIndex == other.startIndex && endIndex == other.endIndex;
        }

        @Override
        public int hashCode() {
            return ((line * 31 + column) * 31 + startIndex) * 31 + endIndex;
        }
    }

    public static final class SyntheticLoc extends Loc {
        private SyntheticLoc() {
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }

        @Override
        public boolean equals(Object o) {
            // Any two synthetic locations are equal and share hash 0, and none of them equals a
            // RealLoc.
            return o instanceof SyntheticLoc;
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }
}
