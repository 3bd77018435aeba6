/*
 * Represents each statement form as a final nested subclass of Stmnt, built only through the
 * static factories, which return the base type. Consumers recover the concrete form through match,
 * which returns a value from a MatchBlock, or _switch, which runs a void SwitchBlock. Each
 * subclass calls back the _case overload for its own type. The WithDefault adapters send every
 * case to one _default method, so a visitor can override just the forms it cares about. Every
 * field is final and assigned once from the factory arguments, stored as given.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.soql.FieldIdentifier;
import java.util.List;

/**
 * Parsed data tree: Stmnt, one nested case class for each form.
 */
public abstract class Stmnt {

    /**
     * Private, so only the nested classes below can extend Stmnt. The set of forms is therefore
     * closed, which is what lets MatchBlock and SwitchBlock list every case.
     */
    private Stmnt() {
    }

    /**
     * BlockStmnt carries only its statement list and, unlike most forms, no Loc of its own, so no
     * position is stored on a block node itself.
     */
    public static Stmnt _BlockStmnt(GroupedList<Stmnt> stmnts) {
        return new BlockStmnt(stmnts);
    }

    public static Stmnt _ExpressionStmnt(Loc loc, Expr expr) {
        return new ExpressionStmnt(loc, expr);
    }

    /**
     * expr is Optional, so a ReturnStmnt may hold no expression, unlike ThrowStmnt, whose factory
     * requires one.
     */
    public static Stmnt _ReturnStmnt(Loc loc, Optional<Expr> expr) {
        return new ReturnStmnt(loc, expr);
    }

    public static Stmnt _ThrowStmnt(Loc loc, Expr expr) {
        return new ThrowStmnt(loc, expr);
    }

    public static Stmnt _BreakStmnt(Loc loc) {
        return new BreakStmnt(loc);
    }

    public static Stmnt _ContinueStmnt(Loc loc) {
        return new ContinueStmnt(loc);
    }

    /**
     * The five single-expression DML factories share the (Loc, Expr) shape. Only the subclass
     * chosen records which operation it is, so a visitor must handle each as its own case.
     */
    public static Stmnt _DmlInsertStmnt(Loc loc, Expr expr) {
        return new DmlInsertStmnt(loc, expr);
    }

    public static Stmnt _DmlUpdateStmnt(Loc loc, Expr expr) {
        return new DmlUpdateStmnt(loc, expr);
    }

    /**
     * Upsert is the only DML form with a third field: an Optional FieldIdentifier from the soql
     * package, which may be absent.
     */
    public static Stmnt _DmlUpsertStmnt(Loc loc, Expr expr, Optional<FieldIdentifier> id) {
        return new DmlUpsertStmnt(loc, expr, id);
    }

    public static Stmnt _DmlDeleteStmnt(Loc loc, Expr expr) {
        return new DmlDeleteStmnt(loc, expr);
    }

    public static Stmnt _DmlUndeleteStmnt(Loc loc, Expr expr) {
        return new DmlUndeleteStmnt(loc, expr);
    }

    /**
     * Both operands are Expr, so swapping expr1 and expr2 still compiles. The fields keep the
     * argument order, and consumers rely on that order alone.
     */
    public static Stmnt _DmlMergeStmnt(Loc loc, Expr expr1, Expr expr2) {
        return new DmlMergeStmnt(loc, expr1, expr2);
    }

    /**
     * WhileLoop and ForLoop take an Optional body, while DoLoop requires a Stmnt body; a visitor
     * walking bodies must check presence for the first two only.
     */
    public static Stmnt _WhileLoop(Loc loc, Expr condition, Optional<Stmnt> stmnt) {
        return new WhileLoop(loc, condition, stmnt);
    }

    /**
     * Argument order is body then condition, the reverse of _WhileLoop; the differing types make a
     * swap a compile error rather than a silent mix-up.
     */
    public static Stmnt _DoLoop(Loc loc, Stmnt stmnt, Expr condition) {
        return new DoLoop(loc, stmnt, condition);
    }

    /**
     * IfElseBlock has no Loc. It holds the IfBlock parts in the order given, and its elseBlock may
     * be absent.
     */
    public static Stmnt _IfElseBlock(List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
        return new IfElseBlock(ifBlocks, elseBlock);
    }

    /**
     * Pairs a GroupedList of parameter expressions with a required body statement.
     */
    public static Stmnt _RunAsBlock(Loc loc, GroupedList<Expr> actualParameters, Stmnt stmnt) {
        return new RunAsBlock(loc, actualParameters, stmnt);
    }

    /**
     * tryBlock is a plain Stmnt, the catch blocks are a List rather than a GroupedList, and the
     * finally part is Optional, so each of the three needs its own handling when walking the node.
     */
    public static Stmnt _TryCatchFinallyBlock(Loc loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
        return new TryCatchFinallyBlock(loc, tryBlock, catchBlocks, finallyBlock);
    }

    /**
     * Wraps one VariableDecls and, like BlockStmnt and IfElseBlock, stores no Loc.
     */
    public static Stmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        return new VariableDeclStmnt(variableDecls);
    }

    public static Stmnt _ForLoop(Loc loc, ForControl forControl, Optional<Stmnt> stmnt) {
        return new ForLoop(loc, forControl, stmnt);
    }

    public static Stmnt _SwitchStatement(Loc loc, Expr expr) {
        return new SwitchStatement(loc, expr);
    }

    /**
     * Dispatches to the _case overload for this node's concrete class and returns its result; with
     * 20 forms, a MatchBlock implementation must supply all 20 methods.
     */
    public abstract <R> R match(MatchBlock<R> m);

    /**
     * Same dispatch as match, for visitors that return nothing, so no placeholder result type is
     * needed.
     */
    public abstract void _switch(SwitchBlock s);

    /**
     * Adding a Stmnt form means adding a factory, a subclass, and a _case to this interface, to
     * SwitchBlock and to both WithDefault adapters. Every concrete direct implementer then fails
     * to compile until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(BlockStmnt x);

        R _case(ExpressionStmnt x);

        R _case(ReturnStmnt x);

        R _case(ThrowStmnt x);

        R _case(BreakStmnt x);

        R _case(ContinueStmnt x);

        R _case(DmlInsertStmnt x);

        R _case(DmlUpdateStmnt x);

        R _case(DmlUpsertStmnt x);

        R _case(DmlDeleteStmnt x);

        R _case(DmlUndeleteStmnt x);

        R _case(DmlMergeStmnt x);

        R _case(WhileLoop x);

        R _case(DoLoop x);

        R _case(IfElseBlock x);

        R _case(RunAsBlock x);

        R _case(TryCatchFinallyBlock x);

        R _case(VariableDeclStmnt x);

        R _case(ForLoop x);

        R _case(SwitchStatement x);
    }

    /**
     * Example: a subclass overriding only _case(ReturnStmnt) and _default. Calling match on a
     * BreakStmnt runs BreakStmnt.match, then this class's _case(BreakStmnt), then _default with
     * the node typed as Stmnt. A ReturnStmnt reaches the override directly.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(BlockStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ExpressionStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ReturnStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ThrowStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(BreakStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ContinueStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlInsertStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUpdateStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUpsertStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlDeleteStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUndeleteStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlMergeStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(WhileLoop x) {
            return _default(x);
        }

        @Override
        public R _case(DoLoop x) {
            return _default(x);
        }

        @Override
        public R _case(IfElseBlock x) {
            return _default(x);
        }

        @Override
        public R _case(RunAsBlock x) {
            return _default(x);
        }

        @Override
        public R _case(TryCatchFinallyBlock x) {
            return _default(x);
        }

        @Override
        public R _case(VariableDeclStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ForLoop x) {
            return _default(x);
        }

        @Override
        public R _case(SwitchStatement x) {
            return _default(x);
        }

        /**
         * Receives every form not overridden, typed as the base Stmnt, so form-specific fields are
         * reachable only by casting or another match.
         */
        protected abstract R _default(Stmnt x);
    }

    /**
     * Void counterpart of MatchBlock with the same 20 cases; both must be kept in step when a form
     * is added.
     */
    public interface SwitchBlock {
        void _case(BlockStmnt x);

        void _case(ExpressionStmnt x);

        void _case(ReturnStmnt x);

        void _case(ThrowStmnt x);

        void _case(BreakStmnt x);

        void _case(ContinueStmnt x);

        void _case(DmlInsertStmnt x);

        void _case(DmlUpdateStmnt x);

        void _case(DmlUpsertStmnt x);

        void _case(DmlDeleteStmnt x);

        void _case(DmlUndeleteStmnt x);

        void _case(DmlMergeStmnt x);

        void _case(WhileLoop x);

        void _case(DoLoop x);

        void _case(IfElseBlock x);

        void _case(RunAsBlock x);

        void _case(TryCatchFinallyBlock x);

        void _case(VariableDeclStmnt x);

        void _case(ForLoop x);

        void _case(SwitchStatement x);
    }

    /**
     * Routes all 20 void cases to _default; overriding one _case replaces the fallback for that
     * form only.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(BlockStmnt x) {
            _default(x);
        }

        @Override
        public void _case(ExpressionStmnt x) {
            _default(x);
        }

        @Override
        public void _case(ReturnStmnt x) {
            _default(x);
        }

        @Override
        public void _case(ThrowStmnt x) {
            _default(x);
        }

        @Override
        public void _case(BreakStmnt x) {
            _default(x);
        }

        @Override
        public void _case(ContinueStmnt x) {
            _default(x);
        }

        @Override
        public void _case(DmlInsertStmnt x) {
            _default(x);
        }

        @Override
        public void _case(DmlUpdateStmnt x) {
            _default(x);
        }

        @Override
        public void _case(DmlUpsertStmnt x) {
            _default(x);
        }

        @Override
        public void _case(DmlDeleteStmnt x) {
            _default(x);
        }

        @Override
        public void _case(DmlUndeleteStmnt x) {
            _default(x);
        }

        @Override
        public void _case(DmlMergeStmnt x) {
            _default(x);
        }

        @Override
        public void _case(WhileLoop x) {
            _default(x);
        }

        @Override
        public void _case(DoLoop x) {
            _default(x);
        }

        @Override
        public void _case(IfElseBlock x) {
            _default(x);
        }

        @Override
        public void _case(RunAsBlock x) {
            _default(x);
        }

        @Override
        public void _case(TryCatchFinallyBlock x) {
            _default(x);
        }

        @Override
        public void _case(VariableDeclStmnt x) {
            _default(x);
        }

        @Override
        public void _case(ForLoop x) {
            _default(x);
        }

        @Override
        public void _case(SwitchStatement x) {
            _default(x);
        }

        protected abstract void _default(Stmnt x);
    }

    /**
     * The only field is the GroupedList of inner statements, which can itself contain BlockStmnt
     * nodes, so walkers recurse through it.
     */
    public static final class BlockStmnt extends Stmnt {
        public final GroupedList<Stmnt> stmnts;

        private BlockStmnt(GroupedList<Stmnt> stmnts) {
            this.stmnts = stmnts;
        }

        @Override
        public <R> R match(MatchBlock<R> m) {
            // Passing this, whose static type is BlockStmnt, makes Java choose _case(BlockStmnt)
            // at compile time. Every other form repeats this two-method pattern with its own type.
            return m._case(this);
        }

        @Override
        public void _switch(SwitchBlock s) {
            s._case(this);
        }
    }

    public static final class ExpressionStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        private ExpressionStmnt(Loc loc, Expr expr) {
            this.loc = loc;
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

    public static final class ReturnStmnt extends Stmnt {
        public final Loc loc;
        public final Optional<Expr> expr;

        private ReturnStmnt(Loc loc, Optional<Expr> expr) {
            this.loc = loc;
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

    public static final class ThrowStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        private ThrowStmnt(Loc loc, Expr expr) {
            this.loc = loc;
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
     * BreakStmnt and ContinueStmnt carry only a Loc, so the class itself is the whole distinction
     * between them; tell them apart by match, _switch or instanceof.
     */
    public static final class BreakStmnt extends Stmnt {
        public final Loc loc;

        private BreakStmnt(Loc loc) {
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

    public static final class ContinueStmnt extends Stmnt {
        public final Loc loc;

        private ContinueStmnt(Loc loc) {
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

    public static final class DmlInsertStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        private DmlInsertStmnt(Loc loc, Expr expr) {
            this.loc = loc;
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

    public static final class DmlUpdateStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        private DmlUpdateStmnt(Loc loc, Expr expr) {
            this.loc = loc;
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

    public static final class DmlUpsertStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;
        /**
         * May be absent; check presence before reading it.
         */
        public final Optional<FieldIdentifier> id;

        private DmlUpsertStmnt(Loc loc, Expr expr, Optional<FieldIdentifier> id) {
            this.loc = loc;
            this.expr = expr;
            this.id = id;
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

    public static final class DmlDeleteStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        private DmlDeleteStmnt(Loc loc, Expr expr) {
            this.loc = loc;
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

    public static final class DmlUndeleteStmnt extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        private DmlUndeleteStmnt(Loc loc, Expr expr) {
            this.loc = loc;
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

    public static final class DmlMergeStmnt extends Stmnt {
        public final Loc loc;
        /**
         * expr1 is the factory's second argument and expr2 its third; nothing but position
         * distinguishes them.
         */
        public final Expr expr1;
        public final Expr expr2;

        private DmlMergeStmnt(Loc loc, Expr expr1, Expr expr2) {
            this.loc = loc;
            this.expr1 = expr1;
            this.expr2 = expr2;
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

    public static final class WhileLoop extends Stmnt {
        public final Loc loc;
        public final Expr condition;
        public final Optional<Stmnt> stmnt;

        private WhileLoop(Loc loc, Expr condition, Optional<Stmnt> stmnt) {
            this.loc = loc;
            this.condition = condition;
            this.stmnt = stmnt;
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

    public static final class DoLoop extends Stmnt {
        public final Loc loc;
        public final Stmnt stmnt;
        public final Expr condition;

        private DoLoop(Loc loc, Stmnt stmnt, Expr condition) {
            this.loc = loc;
            this.stmnt = stmnt;
            this.condition = condition;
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

    public static final class IfElseBlock extends Stmnt {
        /**
         * Kept in the order given; the constructor imposes no minimum length, so an empty list is
         * accepted.
         */
        public final List<IfBlock> ifBlocks;
        public final Optional<ElseBlock> elseBlock;

        private IfElseBlock(List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
            this.ifBlocks = ifBlocks;
            this.elseBlock = elseBlock;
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

    public static final class RunAsBlock extends Stmnt {
        public final Loc loc;
        public final GroupedList<Expr> actualParameters;
        public final Stmnt stmnt;

        private RunAsBlock(Loc loc, GroupedList<Expr> actualParameters, Stmnt stmnt) {
            this.loc = loc;
            this.actualParameters = actualParameters;
            this.stmnt = stmnt;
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

    public static final class TryCatchFinallyBlock extends Stmnt {
        public final Loc loc;
        public final Stmnt tryBlock;
        public final List<CatchBlock> catchBlocks;
        public final Optional<FinallyBlock> finallyBlock;

        private TryCatchFinallyBlock(Loc loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
            this.loc = loc;
            this.tryBlock = tryBlock;
            this.catchBlocks = catchBlocks;
            this.finallyBlock = finallyBlock;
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

    public static final class VariableDeclStmnt extends Stmnt {
        public final VariableDecls variableDecls;

        private VariableDeclStmnt(VariableDecls variableDecls) {
            this.variableDecls = variableDecls;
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

    public static final class ForLoop extends Stmnt {
        public final Loc loc;
        /**
         * The loop header is held whole in one ForControl; like WhileLoop, the body beside it is
         * Optional.
         */
        public final ForControl forControl;
        public final Optional<Stmnt> stmnt;

        private ForLoop(Loc loc, ForControl forControl, Optional<Stmnt> stmnt) {
            this.loc = loc;
            this.forControl = forControl;
            this.stmnt = stmnt;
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
     * Stores only a Loc and the Expr being switched on.
     */
    public static final class SwitchStatement extends Stmnt {
        public final Loc loc;
        public final Expr expr;

        private SwitchStatement(Loc loc, Expr expr) {
            this.loc = loc;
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
}
