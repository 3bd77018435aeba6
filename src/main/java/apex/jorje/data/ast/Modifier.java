/*
 * Closed sum type for one entry in a modifier list. It has fifteen keyword cases that hold only a
 * source location, plus Annotation, which also holds a name and parameters. Nodes are built
 * through the static factories, which call the private constructors. They are read through match
 * or _switch, which each case answers by calling the _case overload for its own type. The
 * WithDefault classes turn all sixteen overloads into one _default call, so a visitor can single
 * out a few kinds and handle the rest together. Nothing here checks combinations or duplicates, so
 * a list may hold any mix.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import java.util.List;

/**
 * Parsed data tree: Modifier, one nested case class for each form.
 * One case for each Apex modifier keyword, each with the location of its keyword, beside
 * {@code Annotation}, which carries its name and its name=value parameters.
 */
public abstract class Modifier {

    /**
     * Private, so only the nested classes can subclass Modifier. Any visitor that implements all
     * sixteen _case overloads therefore covers every value that can exist.
     */
    private Modifier() {
    }

    /**
     * Each keyword factory returns the base type Modifier, so results go into a List of Modifier
     * with no cast. The location passed is stored as given.
     */
    public static Modifier _PublicModifier(Loc loc) {
        return new PublicModifier(loc);
    }

    public static Modifier _PrivateModifier(Loc loc) {
        return new PrivateModifier(loc);
    }

    public static Modifier _ProtectedModifier(Loc loc) {
        return new ProtectedModifier(loc);
    }

    public static Modifier _GlobalModifier(Loc loc) {
        return new GlobalModifier(loc);
    }

    /**
     * Static, final, abstract and the other non-access keywords are separate cases too. A visitor
     * tells them apart by overload, not by comparing text.
     */
    public static Modifier _StaticModifier(Loc loc) {
        return new StaticModifier(loc);
    }

    public static Modifier _FinalModifier(Loc loc) {
        return new FinalModifier(loc);
    }

    public static Modifier _AbstractModifier(Loc loc) {
        return new AbstractModifier(loc);
    }

    public static Modifier _VirtualModifier(Loc loc) {
        return new VirtualModifier(loc);
    }

    public static Modifier _OverrideModifier(Loc loc) {
        return new OverrideModifier(loc);
    }

    public static Modifier _TransientModifier(Loc loc) {
        return new TransientModifier(loc);
    }

    public static Modifier _TestMethodModifier(Loc loc) {
        return new TestMethodModifier(loc);
    }

    public static Modifier _WebServiceModifier(Loc loc) {
        return new WebServiceModifier(loc);
    }

    /**
     * The three sharing factories build three distinct cases, so with, without and inherited
     * sharing are told apart by type, not by a flag.
     */
    public static Modifier _WithSharingModifier(Loc loc) {
        return new WithSharingModifier(loc);
    }

    public static Modifier _WithoutSharingModifier(Loc loc) {
        return new WithoutSharingModifier(loc);
    }

    public static Modifier _InheritedSharingModifier(Loc loc) {
        return new InheritedSharingModifier(loc);
    }

    /**
     * The only factory taking more than a location. The name Identifier has its own location,
     * separate from loc. The parameters list is kept as passed, not copied, so it may be empty.
     */
    public static Modifier _Annotation(Loc loc, Identifier name, List<AnnotationKeyValue> parameters) {
        return new Annotation(loc, name, parameters);
    }

    /**
     * Double dispatch: the case class calls m._case(this), and Java picks the overload for that
     * class at compile time. The overload's result is returned unchanged.
     */
    public abstract <R> R match(MatchBlock<R> m);

    /**
     * Same dispatch as match, for visitors that act by side effect and return nothing.
     */
    public abstract void _switch(SwitchBlock s);

    /**
     * Visitor with one overload per case. Implementing it directly forces all sixteen to be
     * written out. A new case therefore breaks such implementations at compile time until they
     * handle it.
     */
    public interface MatchBlock<R> {
        R _case(PublicModifier x);

        R _case(PrivateModifier x);

        R _case(ProtectedModifier x);

        R _case(GlobalModifier x);

        R _case(StaticModifier x);

        R _case(FinalModifier x);

        R _case(AbstractModifier x);

        R _case(VirtualModifier x);

        R _case(OverrideModifier x);

        R _case(TransientModifier x);

        R _case(TestMethodModifier x);

        R _case(WebServiceModifier x);

        R _case(WithSharingModifier x);

        R _case(WithoutSharingModifier x);

        R _case(InheritedSharingModifier x);

        R _case(Annotation x);
    }

    /**
     * Sends every case to _default unless overridden. For example, a visitor overriding only
     * _case(PublicModifier) to return true, with _default returning false, yields false for a
     * StaticModifier. That call goes through the inherited _case(StaticModifier) and on to
     * _default(x).
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(PublicModifier x) {
            return _default(x);
        }

        @Override
        public R _case(PrivateModifier x) {
            return _default(x);
        }

        @Override
        public R _case(ProtectedModifier x) {
            return _default(x);
        }

        @Override
        public R _case(GlobalModifier x) {
            return _default(x);
        }

        @Override
        public R _case(StaticModifier x) {
            return _default(x);
        }

        @Override
        public R _case(FinalModifier x) {
            return _default(x);
        }

        @Override
        public R _case(AbstractModifier x) {
            return _default(x);
        }

        @Override
        public R _case(VirtualModifier x) {
            return _default(x);
        }

        @Override
        public R _case(OverrideModifier x) {
            return _default(x);
        }

        @Override
        public R _case(TransientModifier x) {
            return _default(x);
        }

        @Override
        public R _case(TestMethodModifier x) {
            return _default(x);
        }

        @Override
        public R _case(WebServiceModifier x) {
            return _default(x);
        }

        @Override
        public R _case(WithSharingModifier x) {
            return _default(x);
        }

        @Override
        public R _case(WithoutSharingModifier x) {
            return _default(x);
        }

        @Override
        public R _case(InheritedSharingModifier x) {
            return _default(x);
        }

        @Override
        public R _case(Annotation x) {
            return _default(x);
        }

        /**
         * Gets the node typed as the base Modifier, which declares no loc. Reading a location or
         * annotation data here needs a cast or a further match.
         */
        protected abstract R _default(Modifier x);
    }

    /**
     * Void counterpart of MatchBlock, with the same sixteen overloads. A direct implementer must
     * write all of them.
     */
    public interface SwitchBlock {
        void _case(PublicModifier x);

        void _case(PrivateModifier x);

        void _case(ProtectedModifier x);

        void _case(GlobalModifier x);

        void _case(StaticModifier x);

        void _case(FinalModifier x);

        void _case(AbstractModifier x);

        void _case(VirtualModifier x);

        void _case(OverrideModifier x);

        void _case(TransientModifier x);

        void _case(TestMethodModifier x);

        void _case(WebServiceModifier x);

        void _case(WithSharingModifier x);

        void _case(WithoutSharingModifier x);

        void _case(InheritedSharingModifier x);

        void _case(Annotation x);
    }

    /**
     * Void counterpart of MatchBlockWithDefault. For example, a visitor collecting annotation
     * names overrides only _case(Annotation) and leaves _default empty, so the keyword cases are
     * skipped.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(PublicModifier x) {
            _default(x);
        }

        @Override
        public void _case(PrivateModifier x) {
            _default(x);
        }

        @Override
        public void _case(ProtectedModifier x) {
            _default(x);
        }

        @Override
        public void _case(GlobalModifier x) {
            _default(x);
        }

        @Override
        public void _case(StaticModifier x) {
            _default(x);
        }

        @Override
        public void _case(FinalModifier x) {
            _default(x);
        }

        @Override
        public void _case(AbstractModifier x) {
            _default(x);
        }

        @Override
        public void _case(VirtualModifier x) {
            _default(x);
        }

        @Override
        public void _case(OverrideModifier x) {
            _default(x);
        }

        @Override
        public void _case(TransientModifier x) {
            _default(x);
        }

        @Override
        public void _case(TestMethodModifier x) {
            _default(x);
        }

        @Override
        public void _case(WebServiceModifier x) {
            _default(x);
        }

        @Override
        public void _case(WithSharingModifier x) {
            _default(x);
        }

        @Override
        public void _case(WithoutSharingModifier x) {
            _default(x);
        }

        @Override
        public void _case(InheritedSharingModifier x) {
            _default(x);
        }

        @Override
        public void _case(Annotation x) {
            _default(x);
        }

        /**
         * Gets every unoverridden case as the base type. Its effect is whatever the subclass
         * defines.
         */
        protected abstract void _default(Modifier x);
    }

    /**
     * Keyword case holding only its location. The keyword is told by the class itself, and without
     * an equals override two PublicModifier nodes compare by identity.
     */
    public static final class PublicModifier extends Modifier {
        public final Loc loc;

        private PublicModifier(Loc loc) {
            this.loc = loc;
        }

        /**
         * Selects _case(PublicModifier) through overload resolution on the static type of this,
         * and returns its result.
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

    /**
     * Same shape as PublicModifier: loc only, and the keyword is given by the class.
     */
    public static final class PrivateModifier extends Modifier {
        public final Loc loc;

        private PrivateModifier(Loc loc) {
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

    public static final class ProtectedModifier extends Modifier {
        public final Loc loc;

        private ProtectedModifier(Loc loc) {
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
     * Another keyword case. The only data is loc, which visitors can read once they have reached
     * this overload.
     */
    public static final class GlobalModifier extends Modifier {
        public final Loc loc;

        private GlobalModifier(Loc loc) {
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
     * Static keyword case. Dispatch works as in the other keyword cases, calling the visitor's
     * _case(StaticModifier).
     */
    public static final class StaticModifier extends Modifier {
        public final Loc loc;

        private StaticModifier(Loc loc) {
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

    public static final class FinalModifier extends Modifier {
        public final Loc loc;

        private FinalModifier(Loc loc) {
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
     * Abstract and virtual are separate cases, so a visitor checking inheritance keywords must
     * handle both overloads.
     */
    public static final class AbstractModifier extends Modifier {
        public final Loc loc;

        private AbstractModifier(Loc loc) {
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

    public static final class VirtualModifier extends Modifier {
        public final Loc loc;

        private VirtualModifier(Loc loc) {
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
     * Override keyword case, holding only the location where it was written.
     */
    public static final class OverrideModifier extends Modifier {
        public final Loc loc;

        private OverrideModifier(Loc loc) {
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

    public static final class TransientModifier extends Modifier {
        public final Loc loc;

        private TransientModifier(Loc loc) {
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
     * Test-method keyword case. Its handling depends entirely on which visitor overload a caller
     * provides.
     */
    public static final class TestMethodModifier extends Modifier {
        public final Loc loc;

        private TestMethodModifier(Loc loc) {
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

    public static final class WebServiceModifier extends Modifier {
        public final Loc loc;

        private WebServiceModifier(Loc loc) {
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
     * First of the three sharing cases. Each is a distinct class with only a location, so a
     * visitor can check sharing by overriding just these three.
     */
    public static final class WithSharingModifier extends Modifier {
        public final Loc loc;

        private WithSharingModifier(Loc loc) {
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

    public static final class WithoutSharingModifier extends Modifier {
        public final Loc loc;

        private WithoutSharingModifier(Loc loc) {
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
     * Last keyword case. Unoverridden, it reaches _default in either WithDefault base class like
     * the other keyword cases.
     */
    public static final class InheritedSharingModifier extends Modifier {
        public final Loc loc;

        private InheritedSharingModifier(Loc loc) {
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
     * The only case with data beyond a location. A MatchBlockWithDefault that wants annotations
     * overrides _case(Annotation) and lets the keyword cases fall to _default.
     */
    public static final class Annotation extends Modifier {
        public final Loc loc;
        /**
         * Identifier with its own location, which may differ from loc, the location held for the
         * whole annotation.
         */
        public final Identifier name;
        /**
         * Order and duplicates are kept exactly as in the list passed in. Nothing here merges
         * repeated keys or checks them.
         */
        public final List<AnnotationKeyValue> parameters;

        private Annotation(Loc loc, Identifier name, List<AnnotationKeyValue> parameters) {
            this.loc = loc;
            this.name = name;
            this.parameters = parameters;
        }

        /**
         * Dispatches to _case(Annotation), the last overload in each visitor type.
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
