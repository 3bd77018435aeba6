/*
 * Models every expression form of the parsed tree as a closed set of twenty-four final nested
 * cases. Each case is built by a static factory of the same name with a leading underscore and
 * exposes its children as public final fields. Trees are built bottom-up: sub-expressions are made
 * first and passed to the parent's factory, so a node's child references are fixed from then on.
 * Consumers walk a tree through match or _switch, whose per-case overrides call the visitor
 * overload for their own type, and a visitor reaches the children by calling match again on fields
 * such as left, right or expr. The WithDefault adapters send every case a visitor does not
 * override to one _default method.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.Search;
import java.util.List;

/**
 * Parsed data tree: Expr, one nested case class for each form.
 */
public abstract class Expr {

    /**
     * Private, so only the nested cases can subclass Expr; this lets MatchBlock list every form
     * and lets the compiler hold each implementor to all of them.
     */
    private Expr() {
    }

    /**
     * Both sides are typed as Expr, so the factory accepts any expression as the target; nothing
     * here restricts which forms may appear on the left.
     */
    public static Expr _AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
        return new AssignmentExpr(left, op, right);
    }

    /**
     * Argument order is the condition, then the value when true, then the value when false;
     * swapping the last two still compiles but inverts the meaning.
     */
    public static Expr _TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
        return new TernaryExpr(condition, trueExpr, falseExpr);
    }

    /**
     * Prefix takes the operator first and postfix takes it last, matching source order: a prefix
     * increment of x is _PrefixExpr(op, x), and the postfix form is _PostfixExpr(x, op).
     */
    public static Expr _PrefixExpr(PrefixOp op, Expr expr) {
        return new PrefixExpr(op, expr);
    }

    /**
     * The tree holds no precedence of its own; grouping lives only in the nesting, so (a - b) - c
     * and a - (b - c) differ only in whether left or right is itself a BinaryExpr.
     */
    public static Expr _BinaryExpr(Expr left, BinaryOp op, Expr right) {
        return new BinaryExpr(left, op, right);
    }

    /**
     * One of the cases that record a Loc; operand-only cases such as BinaryExpr, BooleanExpr and
     * AssignmentExpr carry none, so any position for those must be taken from a child that has
     * one.
     */
    public static Expr _InstanceOf(Loc loc, Expr expr, TypeRef type) {
        return new InstanceOf(loc, expr, type);
    }

    /**
     * Same left-operator-right shape as BinaryExpr but with a BooleanOp, so a visitor gets a
     * separate case for boolean operators.
     */
    public static Expr _BooleanExpr(Expr left, BooleanOp op, Expr right) {
        return new BooleanExpr(left, op, right);
    }

    /**
     * Stores a location and exactly one identifier, unlike VariableExpr, which takes a list of
     * names.
     */
    public static Expr _TriggerVariableExpr(Loc loc, Identifier variable) {
        return new TriggerVariableExpr(loc, variable);
    }

    /**
     * major and minor are boxed Integer values, so either may hold null, and unboxing one without
     * a check throws NullPointerException.
     */
    public static Expr _PackageVersionExpr(Loc loc, Integer major, Integer minor) {
        return new PackageVersionExpr(loc, major, minor);
    }

    public static Expr _PostfixExpr(Expr expr, PostfixOp op) {
        return new PostfixExpr(expr, op);
    }

    /**
     * The indexed expression comes before the index, and both are plain Expr values, so a[b[0]]
     * builds one ArrayExpr whose index is another ArrayExpr.
     */
    public static Expr _ArrayExpr(Loc loc, Expr expr, Expr index) {
        return new ArrayExpr(loc, expr, index);
    }

    /**
     * The Optional qualifier holds an expression that precedes the name chain, and names holds the
     * identifiers of the chain in order.
     */
    public static Expr _VariableExpr(Optional<DottedExpr> dottedExpr, List<Identifier> names) {
        return new VariableExpr(dottedExpr, names);
    }

    /**
     * Same qualifier and name chain as VariableExpr, plus the arguments as a GroupedList of
     * expressions.
     */
    public static Expr _MethodCallExpr(Optional<DottedExpr> dottedExpr, List<Identifier> names, GroupedList<Expr> actualParameters) {
        return new MethodCallExpr(dottedExpr, names, actualParameters);
    }

    /**
     * Unlike MethodCallExpr it has no optional qualifier, but it carries a Loc.
     */
    public static Expr _JavaMethodCallExpr(Loc loc, List<Identifier> names, GroupedList<Expr> actualParameters) {
        return new JavaMethodCallExpr(loc, names, actualParameters);
    }

    /**
     * Variable counterpart of JavaMethodCallExpr: a location and a name chain, with no qualifier.
     */
    public static Expr _JavaVariableExpr(Loc loc, List<Identifier> names) {
        return new JavaVariableExpr(loc, names);
    }

    /**
     * Super and this calls have no name field; only the location and the arguments are stored.
     */
    public static Expr _SuperMethodCallExpr(Loc loc, GroupedList<Expr> actualParameters) {
        return new SuperMethodCallExpr(loc, actualParameters);
    }

    /**
     * The super and this references store only their location, so two of them at different
     * positions differ only in Loc.
     */
    public static Expr _SuperVariableExpr(Loc loc) {
        return new SuperVariableExpr(loc);
    }

    public static Expr _ThisMethodCallExpr(Loc loc, GroupedList<Expr> actualParameters) {
        return new ThisMethodCallExpr(loc, actualParameters);
    }

    public static Expr _ThisVariableExpr(Loc loc) {
        return new ThisVariableExpr(loc);
    }

    /**
     * Holds a type reference used as an expression value, together with its location.
     */
    public static Expr _ClassRefExpr(Loc loc, TypeRef type) {
        return new ClassRefExpr(loc, type);
    }

    /**
     * Wraps a Literal with no Loc of its own, so the literal is the only place a position could
     * come from.
     */
    public static Expr _LiteralExpr(Literal literal) {
        return new LiteralExpr(literal);
    }

    /**
     * All details of what is created live in the ObjectCreator; NewExpr adds only the location.
     */
    public static Expr _NewExpr(Loc loc, ObjectCreator creator) {
        return new NewExpr(loc, creator);
    }

    /**
     * Wraps exactly one sub-expression with no location or operator, so it changes the shape of
     * the tree but carries no data of its own.
     */
    public static Expr _NestedExpr(Expr expr) {
        return new NestedExpr(expr);
    }

    /**
     * The raw query text and the parsed Query are passed separately, and nothing here checks that
     * they describe the same query.
     */
    public static Expr _SoqlExpr(Loc loc, String rawQuery, Query query) {
        return new SoqlExpr(loc, rawQuery, query);
    }

    /**
     * Counterpart of SoqlExpr that holds a parsed Search instead of a Query.
     */
    public static Expr _SoslExpr(Loc loc, String rawQuery, Search search) {
        return new SoslExpr(loc, rawQuery, search);
    }

    /**
     * Double dispatch: a BinaryExpr held as Expr still reaches MatchBlock._case(BinaryExpr),
     * because the call is made from inside BinaryExpr's own override.
     */
    public abstract <R> R match(MatchBlock<R> m);

    /**
     * Dispatches exactly as match does, but the visitor returns nothing, so results must be
     * gathered through the visitor's own state.
     */
    public abstract void _switch(SwitchBlock s);

    /**
     * One overload per case, twenty-four in all. Adding a case class means adding a method here,
     * in SwitchBlock and in both default adapters, and every direct implementor then stops
     * compiling until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(AssignmentExpr x);

        R _case(TernaryExpr x);

        R _case(PrefixExpr x);

        R _case(BinaryExpr x);

        R _case(InstanceOf x);

        R _case(BooleanExpr x);

        R _case(TriggerVariableExpr x);

        R _case(PackageVersionExpr x);

        R _case(PostfixExpr x);

        R _case(ArrayExpr x);

        R _case(VariableExpr x);

        R _case(MethodCallExpr x);

        R _case(JavaMethodCallExpr x);

        R _case(JavaVariableExpr x);

        R _case(SuperMethodCallExpr x);

        R _case(SuperVariableExpr x);

        R _case(ThisMethodCallExpr x);

        R _case(ThisVariableExpr x);

        R _case(ClassRefExpr x);

        R _case(LiteralExpr x);

        R _case(NewExpr x);

        R _case(NestedExpr x);

        R _case(SoqlExpr x);

        R _case(SoslExpr x);
    }

    /**
     * Sends all twenty-four cases to _default. A consumer interested only in method calls
     * overrides _case(MethodCallExpr) and returns a fallback from _default, and a case added later
     * also lands in _default instead of breaking the subclass.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(AssignmentExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TernaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(BinaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(InstanceOf x) {
            return _default(x);
        }

        @Override
        public R _case(BooleanExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PackageVersionExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PostfixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ArrayExpr x) {
            return _default(x);
        }

        @Override
        public R _case(VariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(MethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ClassRefExpr x) {
            return _default(x);
        }

        @Override
        public R _case(LiteralExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NewExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NestedExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoqlExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoslExpr x) {
            return _default(x);
        }

        /**
         * Receives every case the subclass did not override, typed as Expr; calling x.match(this)
         * here would come straight back to _default for the same node, so children can only be
         * reached from overridden cases through their typed fields.
         */
        protected abstract R _default(Expr x);
    }

    /**
     * Void mirror of MatchBlock, with the same twenty-four overloads and the same upkeep rule when
     * a case is added.
     */
    public interface SwitchBlock {
        void _case(AssignmentExpr x);

        void _case(TernaryExpr x);

        void _case(PrefixExpr x);

        void _case(BinaryExpr x);

        void _case(InstanceOf x);

        void _case(BooleanExpr x);

        void _case(TriggerVariableExpr x);

        void _case(PackageVersionExpr x);

        void _case(PostfixExpr x);

        void _case(ArrayExpr x);

        void _case(VariableExpr x);

        void _case(MethodCallExpr x);

        void _case(JavaMethodCallExpr x);

        void _case(JavaVariableExpr x);

        void _case(SuperMethodCallExpr x);

        void _case(SuperVariableExpr x);

        void _case(ThisMethodCallExpr x);

        void _case(ThisVariableExpr x);

        void _case(ClassRefExpr x);

        void _case(LiteralExpr x);

        void _case(NewExpr x);

        void _case(NestedExpr x);

        void _case(SoqlExpr x);

        void _case(SoslExpr x);
    }

    /**
     * Void mirror of MatchBlockWithDefault; any case that is not overridden falls through to
     * _default.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(AssignmentExpr x) {
            _default(x);
        }

        @Override
        public void _case(TernaryExpr x) {
            _default(x);
        }

        @Override
        public void _case(PrefixExpr x) {
            _default(x);
        }

        @Override
        public void _case(BinaryExpr x) {
            _default(x);
        }

        @Override
        public void _case(InstanceOf x) {
            _default(x);
        }

        @Override
        public void _case(BooleanExpr x) {
            _default(x);
        }

        @Override
        public void _case(TriggerVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(PackageVersionExpr x) {
            _default(x);
        }

        @Override
        public void _case(PostfixExpr x) {
            _default(x);
        }

        @Override
        public void _case(ArrayExpr x) {
            _default(x);
        }

        @Override
        public void _case(VariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(MethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(JavaMethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(JavaVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(SuperMethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(SuperVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(ThisMethodCallExpr x) {
            _default(x);
        }

        @Override
        public void _case(ThisVariableExpr x) {
            _default(x);
        }

        @Override
        public void _case(ClassRefExpr x) {
            _default(x);
        }

        @Override
        public void _case(LiteralExpr x) {
            _default(x);
        }

        @Override
        public void _case(NewExpr x) {
            _default(x);
        }

        @Override
        public void _case(NestedExpr x) {
            _default(x);
        }

        @Override
        public void _case(SoqlExpr x) {
            _default(x);
        }

        @Override
        public void _case(SoslExpr x) {
            _default(x);
        }

        /**
         * Like the match version, it receives the node typed as Expr; calling x._switch(this) here
         * would re-enter _default for the same node.
         */
        protected abstract void _default(Expr x);
    }

    /**
     * Like every case class, its fields are final and set only in the private constructor, so a
     * node's child references never change after its factory returns.
     */
    public static final class AssignmentExpr extends Expr {
        public final Expr left;
        public final AssignmentOp op;
        public final Expr right;

        private AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
        }

        /**
         * Here this has the static type AssignmentExpr, which picks the matching overload; each
         * case class repeats this body for that reason, because one inherited copy would only see
         * the type Expr.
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
     * All three parts are required Expr fields with no Optional wrapper, unlike the qualifier of
     * VariableExpr.
     */
    public static final class TernaryExpr extends Expr {
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        private TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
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

    public static final class PrefixExpr extends Expr {
        public final PrefixOp op;
        public final Expr expr;

        private PrefixExpr(PrefixOp op, Expr expr) {
            this.op = op;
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

    public static final class BinaryExpr extends Expr {
        public final Expr left;
        public final BinaryOp op;
        public final Expr right;

        private BinaryExpr(Expr left, BinaryOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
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

    public static final class InstanceOf extends Expr {
        public final Loc loc;
        public final Expr expr;
        public final TypeRef type;

        private InstanceOf(Loc loc, Expr expr, TypeRef type) {
            this.loc = loc;
            this.expr = expr;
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

    /**
     * Kept apart from BinaryExpr even though the fields line up, so a visitor can tell the two
     * apart by case alone, with no need to inspect the operator type.
     */
    public static final class BooleanExpr extends Expr {
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        private BooleanExpr(Expr left, BooleanOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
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

    public static final class TriggerVariableExpr extends Expr {
        public final Loc loc;
        public final Identifier variable;

        private TriggerVariableExpr(Loc loc, Identifier variable) {
            this.loc = loc;
            this.variable = variable;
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
     * Only the location and the two numbers are stored; the numbers are not range-checked, so a
     * negative value or a minor value without a major one is kept as given.
     */
    public static final class PackageVersionExpr extends Expr {
        public final Loc loc;
        public final Integer major;
        public final Integer minor;

        private PackageVersionExpr(Loc loc, Integer major, Integer minor) {
            this.loc = loc;
            this.major = major;
            this.minor = minor;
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

    public static final class PostfixExpr extends Expr {
        public final Expr expr;
        public final PostfixOp op;

        private PostfixExpr(Expr expr, PostfixOp op) {
            this.expr = expr;
            this.op = op;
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

    public static final class ArrayExpr extends Expr {
        public final Loc loc;
        public final Expr expr;
        public final Expr index;

        private ArrayExpr(Loc loc, Expr expr, Expr index) {
            this.loc = loc;
            this.expr = expr;
            this.index = index;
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
     * The names list is stored by reference, not copied, so a caller that changes the list
     * afterwards changes this node too.
     */
    public static final class VariableExpr extends Expr {
        public final Optional<DottedExpr> dottedExpr;
        public final List<Identifier> names;

        private VariableExpr(Optional<DottedExpr> dottedExpr, List<Identifier> names) {
            this.dottedExpr = dottedExpr;
            this.names = names;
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
     * actualParameters is a GroupedList, not a List, so code that handles both call and variable
     * nodes sees two different container types.
     */
    public static final class MethodCallExpr extends Expr {
        public final Optional<DottedExpr> dottedExpr;
        public final List<Identifier> names;
        public final GroupedList<Expr> actualParameters;

        private MethodCallExpr(Optional<DottedExpr> dottedExpr, List<Identifier> names, GroupedList<Expr> actualParameters) {
            this.dottedExpr = dottedExpr;
            this.names = names;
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

    public static final class JavaMethodCallExpr extends Expr {
        public final Loc loc;
        public final List<Identifier> names;
        public final GroupedList<Expr> actualParameters;

        private JavaMethodCallExpr(Loc loc, List<Identifier> names, GroupedList<Expr> actualParameters) {
            this.loc = loc;
            this.names = names;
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

    public static final class JavaVariableExpr extends Expr {
        public final Loc loc;
        public final List<Identifier> names;

        private JavaVariableExpr(Loc loc, List<Identifier> names) {
            this.loc = loc;
            this.names = names;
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

    public static final class SuperMethodCallExpr extends Expr {
        public final Loc loc;
        public final GroupedList<Expr> actualParameters;

        private SuperMethodCallExpr(Loc loc, GroupedList<Expr> actualParameters) {
            this.loc = loc;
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

    /**
     * Has no children, so a recursive visitor stops here.
     */
    public static final class SuperVariableExpr extends Expr {
        public final Loc loc;

        private SuperVariableExpr(Loc loc) {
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

    public static final class ThisMethodCallExpr extends Expr {
        public final Loc loc;
        public final GroupedList<Expr> actualParameters;

        private ThisMethodCallExpr(Loc loc, GroupedList<Expr> actualParameters) {
            this.loc = loc;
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

    /**
     * Also has no children, so a recursive visitor stops here as well.
     */
    public static final class ThisVariableExpr extends Expr {
        public final Loc loc;

        private ThisVariableExpr(Loc loc) {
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

    public static final class ClassRefExpr extends Expr {
        public final Loc loc;
        public final TypeRef type;

        private ClassRefExpr(Loc loc, TypeRef type) {
            this.loc = loc;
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

    public static final class LiteralExpr extends Expr {
        public final Literal literal;

        private LiteralExpr(Literal literal) {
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

    public static final class NewExpr extends Expr {
        public final Loc loc;
        public final ObjectCreator creator;

        private NewExpr(Loc loc, ObjectCreator creator) {
            this.loc = loc;
            this.creator = creator;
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
     * Its only field is the wrapped expression, so a visitor that skips this case loses the whole
     * subtree under it.
     */
    public static final class NestedExpr extends Expr {
        public final Expr expr;

        private NestedExpr(Expr expr) {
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

    /**
     * rawQuery keeps the source text beside the parsed Query, so the text is available without
     * turning the Query back into a string.
     */
    public static final class SoqlExpr extends Expr {
        public final Loc loc;
        public final String rawQuery;
        public final Query query;

        private SoqlExpr(Loc loc, String rawQuery, Query query) {
            this.loc = loc;
            this.rawQuery = rawQuery;
            this.query = query;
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

    public static final class SoslExpr extends Expr {
        public final Loc loc;
        public final String rawQuery;
        public final Search search;

        /**
         * The text and the Search are stored side by side as given, and later code that changes
         * one has nothing here that keeps the other in step.
         */
        private SoslExpr(Loc loc, String rawQuery, Search search) {
            this.loc = loc;
            this.rawQuery = rawQuery;
            this.search = search;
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
