/*
 * Double-dispatch interface over the variable kinds: each variable's accept calls the matching
 * visit overload, as VfComponentPropertyInfo does, so a visitor handles each kind in its own
 * method. A Context carries per-reference data shared by the load, store and emit passes. Default
 * lets a visitor route every kind through a single _default method.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;

public interface VariableVisitor<T> {
    T visit(LocalInfo info, Context v);

    T visit(StandardFieldInfo info, Context v);

    T visit(StandardPropertyInfo info, Context v);

    T visit(TriggerFieldInfo info, Context v);

    T visit(TriggerPropertyInfo info, Context v);

    T visit(SObjectFieldInfo info, Context v);

    T visit(VfComponentPropertyInfo info, Context v);

    T visit(FlowInterviewPropertyInfo info, Context v);

    T visit(AuraComponentPropertyInfo info, Context v);

    T visit(SObjectListPeelInfo info, Context v);

    T visit(LoadOnlyFieldInfo info, Context v);

    class Context {
        /**
         * NONE is just null, so passing Context.NONE to a visitor that reads context fields throws
         * NullPointerException.
         */
        public static final Context NONE = null;
        public final Loc loc;
        /**
         * NONE marks an unqualified identifier and TYPE_REF one qualified by a type name. It
         * starts as null, not NONE, so visitors that compare against NONE treat an unset value as
         * qualified.
         */
        public IdentifierContext previous;
        /**
         * This is true for the store that initializes the variable; the final-value checks and the
         * emitted receiver SWAPs are skipped in that case.
         */
        public boolean isInitialStore;

        public Expression expression;

        public boolean emitLast;
        public boolean isLast;

        public Context(Loc l) {
            this.loc = l;
        }

        /**
         * A Context built without a location gets a synthetic one.
         */
        public Context() {
            this(Loc._SyntheticLoc());
        }
    }

    /**
     * Subclasses supply one _default, and every overload forwards to it unchanged; any overload
     * can still be overridden for a specific kind.
     */
    abstract class Default<T> implements VariableVisitor<T> {
        public abstract T _default(Variable info, Context e);

        @Override
        public T visit(LocalInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(StandardFieldInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(StandardPropertyInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(TriggerFieldInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(TriggerPropertyInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(SObjectFieldInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(VfComponentPropertyInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(FlowInterviewPropertyInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(AuraComponentPropertyInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(SObjectListPeelInfo info, Context v) {
            return _default(info, v);
        }

        @Override
        public T visit(LoadOnlyFieldInfo info, Context v) {
            return _default(info, v);
        }
    }
}
