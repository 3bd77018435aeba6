/*
 * Models the eight object-creator forms as final nested subclasses of one closed base, each built
 * by a static factory that returns the base type. Callers recover the concrete form through match,
 * which returns a value from a MatchBlock, or through _switch, which drives a void SwitchBlock.
 * Each subclass calls the _case overload for its own type. MatchBlockWithDefault and
 * SwitchBlockWithDefault send every case to a single _default, so a visitor overrides only the
 * forms it handles. All fields are final and hold the factory arguments as given.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: ObjectCreator, one nested case class for each form.
 */
public abstract class ObjectCreator {

    /**
     * Private, so only the nested case classes can subclass ObjectCreator, and no visitor can meet
     * a form outside the eight listed below.
     */
    private ObjectCreator() {
    }

    /**
     * The List, Set and Map init factories take identical arguments, a TypeRef list and an
     * Optional Expr. Only the subclass chosen records which collection kind was built.
     */
    public static ObjectCreator _ListInitCreator(List<TypeRef> types, Optional<Expr> expr) {
        return new ListInitCreator(types, expr);
    }

    /**
     * The three literal factories also share one shape, except that the map form holds
     * MapLiteralKeyValue pairs instead of Expr values.
     */
    public static ObjectCreator _ListLiteralCreator(List<TypeRef> types, GroupedList<Expr> values) {
        return new ListLiteralCreator(types, values);
    }

    public static ObjectCreator _SetInitCreator(List<TypeRef> types, Optional<Expr> expr) {
        return new SetInitCreator(types, expr);
    }

    public static ObjectCreator _SetLiteralCreator(List<TypeRef> types, GroupedList<Expr> values) {
        return new SetLiteralCreator(types, values);
    }

    public static ObjectCreator _MapInitCreator(List<TypeRef> types, Optional<Expr> expr) {
        return new MapInitCreator(types, expr);
    }

    public static ObjectCreator _MapLiteralCreator(List<TypeRef> types, GroupedList<MapLiteralKeyValue> pairs) {
        return new MapLiteralCreator(types, pairs);
    }

    /**
     * NameValueCreator and NormalObjectCreator take one TypeRef rather than a list. They differ in
     * holding NameValueParameter entries versus plain Expr arguments.
     */
    public static ObjectCreator _NameValueCreator(TypeRef type, GroupedList<NameValueParameter> keyValues) {
        return new NameValueCreator(type, keyValues);
    }

    public static ObjectCreator _NormalObjectCreator(TypeRef type, GroupedList<Expr> actualParameters) {
        return new NormalObjectCreator(type, actualParameters);
    }

    /**
     * Returns whatever the visitor's _case for this node's concrete class returns. R is chosen per
     * call, so one tree can serve visitors with different result types.
     */
    public abstract <R> R match(MatchBlock<R> m);

    /**
     * Void form of match for visitors that only act, so no dummy result type is needed.
     */
    public abstract void _switch(SwitchBlock s);

    /**
     * One method per form, eight in all. A concrete implementer must handle every case, and adding
     * a form breaks each such implementer until it adds the new _case.
     */
    public interface MatchBlock<R> {
        R _case(ListInitCreator x);

        R _case(ListLiteralCreator x);

        R _case(SetInitCreator x);

        R _case(SetLiteralCreator x);

        R _case(MapInitCreator x);

        R _case(MapLiteralCreator x);

        R _case(NameValueCreator x);

        R _case(NormalObjectCreator x);
    }

    /**
     * Example: a subclass overriding only _case(NormalObjectCreator) and _default. Calling match
     * on a SetInitCreator runs SetInitCreator.match, then this class's _case(SetInitCreator), then
     * _default with the node typed as ObjectCreator. A NormalObjectCreator goes straight to the
     * override.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(ListInitCreator x) {
            return _default(x);
        }

        @Override
        public R _case(ListLiteralCreator x) {
            return _default(x);
        }

        @Override
        public R _case(SetInitCreator x) {
            return _default(x);
        }

        @Override
        public R _case(SetLiteralCreator x) {
            return _default(x);
        }

        @Override
        public R _case(MapInitCreator x) {
            return _default(x);
        }

        @Override
        public R _case(MapLiteralCreator x) {
            return _default(x);
        }

        @Override
        public R _case(NameValueCreator x) {
            return _default(x);
        }

        @Override
        public R _case(NormalObjectCreator x) {
            return _default(x);
        }

        /**
         * Fallback for every case not overridden. It sees only the base type, so form-specific
         * fields are reachable only by casting or a nested match.
         */
        protected abstract R _default(ObjectCreator x);
    }

    /**
     * Mirror of MatchBlock without a result, with the same eight cases; both interfaces must
     * change together when a form is added.
     */
    public interface SwitchBlock {
        void _case(ListInitCreator x);

        void _case(ListLiteralCreator x);

        void _case(SetInitCreator x);

        void _case(SetLiteralCreator x);

        void _case(MapInitCreator x);

        void _case(MapLiteralCreator x);

        void _case(NameValueCreator x);

        void _case(NormalObjectCreator x);
    }

    /**
     * Void fallback adapter: all eight cases call _default unless one is overridden, and
     * overriding one replaces the fallback for that form only.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(ListInitCreator x) {
            _default(x);
        }

        @Override
        public void _case(ListLiteralCreator x) {
            _default(x);
        }

        @Override
        public void _case(SetInitCreator x) {
            _default(x);
        }

        @Override
        public void _case(SetLiteralCreator x) {
            _default(x);
        }

        @Override
        public void _case(MapInitCreator x) {
            _default(x);
        }

        @Override
        public void _case(MapLiteralCreator x) {
            _default(x);
        }

        @Override
        public void _case(NameValueCreator x) {
            _default(x);
        }

        @Override
        public void _case(NormalObjectCreator x) {
            _default(x);
        }

        protected abstract void _default(ObjectCreator x);
    }

    /**
     * The three init forms have the same fields, so a visitor that treats them alike still needs
     * three _case methods or a shared _default.
     */
    public static final class ListInitCreator extends ObjectCreator {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        private ListInitCreator(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            // Java resolves this overload at compile time from the static type of this,
            // ListInitCreator, which is what steers dispatch to the right case. The other seven
            // classes repeat this with their own type.
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }
    }

    public static final class ListLiteralCreator extends ObjectCreator {
        public final List<TypeRef> types;
        public final GroupedList<Expr> values;

        private ListLiteralCreator(List<TypeRef> types, GroupedList<Expr> values) {
            this.types = types;
            this.values = values;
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

    public static final class SetInitCreator extends ObjectCreator {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        private SetInitCreator(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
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

    public static final class SetLiteralCreator extends ObjectCreator {
        public final List<TypeRef> types;
        public final GroupedList<Expr> values;

        private SetLiteralCreator(List<TypeRef> types, GroupedList<Expr> values) {
            this.types = types;
            this.values = values;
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

    public static final class MapInitCreator extends ObjectCreator {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        private MapInitCreator(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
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

    public static final class MapLiteralCreator extends ObjectCreator {
        public final List<TypeRef> types;
        public final GroupedList<MapLiteralKeyValue> pairs;

        private MapLiteralCreator(List<TypeRef> types, GroupedList<MapLiteralKeyValue> pairs) {
            this.types = types;
            this.pairs = pairs;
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

    public static final class NameValueCreator extends ObjectCreator {
        public final TypeRef type;
        /**
         * Each NameValueParameter entry pairs an Identifier name with an Expr value.
         */
        public final GroupedList<NameValueParameter> keyValues;

        private NameValueCreator(TypeRef type, GroupedList<NameValueParameter> keyValues) {
            this.type = type;
            this.keyValues = keyValues;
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

    public static final class NormalObjectCreator extends ObjectCreator {
        public final TypeRef type;
        /**
         * A GroupedList of Expr, the same element type as the list and set literal values.
         */
        public final GroupedList<Expr> actualParameters;

        private NormalObjectCreator(TypeRef type, GroupedList<Expr> actualParameters) {
            this.type = type;
            this.actualParameters = actualParameters;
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
