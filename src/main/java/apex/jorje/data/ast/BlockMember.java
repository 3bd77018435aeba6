/*
 * A closed sum type for the members of a class body, with eight cases each wrapping one parsed
 * part: a statement, a static statement, variable declarations, or a method, property, inner
 * class, inner interface or inner enum declaration. Factories build the cases, and match or
 * _switch hand each one to the _case overload for its class. The WithDefault classes forward every
 * case to _default, which suits a walker that cares about only some member kinds.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: BlockMember, one nested case class for each form.
 */
public abstract class BlockMember {

    /**
     * Keeps the set of members closed at these eight, so a full MatchBlock covers every value.
     */
    private BlockMember() {
    }

    /**
     * StmntBlockMember and StaticStmntBlockMember hold the same Stmnt type and differ only in the
     * case chosen here. Code that builds one must pick the right factory, and code that reads one
     * must tell them apart by case, not by content.
     */
    public static BlockMember _StmntBlockMember(Stmnt stmnt) {
        return new StmntBlockMember(stmnt);
    }

    public static BlockMember _StaticStmntBlockMember(Stmnt stmnt) {
        return new StaticStmntBlockMember(stmnt);
    }

    /**
     * Stores the VariableDecls as given; none of the factories checks for null.
     */
    public static BlockMember _FieldMember(VariableDecls variableDecls) {
        return new FieldMember(variableDecls);
    }

    public static BlockMember _MethodMember(MethodDecl methodDecl) {
        return new MethodMember(methodDecl);
    }

    public static BlockMember _PropertyMember(PropertyDecl propertyDecl) {
        return new PropertyMember(propertyDecl);
    }

    public static BlockMember _InnerClassMember(ClassDecl body) {
        return new InnerClassMember(body);
    }

    public static BlockMember _InnerInterfaceMember(InterfaceDecl body) {
        return new InnerInterfaceMember(body);
    }

    public static BlockMember _InnerEnumMember(EnumDecl body) {
        return new InnerEnumMember(body);
    }

    /**
     * Returns the result of the single _case the concrete case calls; each value reaches the
     * visitor exactly once per call.
     */
    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(StmntBlockMember x);

        R _case(StaticStmntBlockMember x);

        R _case(FieldMember x);

        R _case(MethodMember x);

        R _case(PropertyMember x);

        R _case(InnerClassMember x);

        R _case(InnerInterfaceMember x);

        R _case(InnerEnumMember x);
    }

    /**
     * Start from this when a visitor needs only some member kinds: overridden cases run their own
     * code and the rest reach _default as a BlockMember.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(StmntBlockMember x) {
            return _default(x);
        }

        @Override
        public R _case(StaticStmntBlockMember x) {
            return _default(x);
        }

        @Override
        public R _case(FieldMember x) {
            return _default(x);
        }

        @Override
        public R _case(MethodMember x) {
            return _default(x);
        }

        @Override
        public R _case(PropertyMember x) {
            return _default(x);
        }

        @Override
        public R _case(InnerClassMember x) {
            return _default(x);
        }

        @Override
        public R _case(InnerInterfaceMember x) {
            return _default(x);
        }

        @Override
        public R _case(InnerEnumMember x) {
            return _default(x);
        }

        /**
         * Gets the cases that are not overridden, with static type BlockMember, so a caller that
         * needs the payload must cast or match again.
         */
        protected abstract R _default(BlockMember x);
    }

    public interface SwitchBlock {
        void _case(StmntBlockMember x);

        void _case(StaticStmntBlockMember x);

        void _case(FieldMember x);

        void _case(MethodMember x);

        void _case(PropertyMember x);

        void _case(InnerClassMember x);

        void _case(InnerInterfaceMember x);

        void _case(InnerEnumMember x);
    }

    /**
     * Same forwarding as MatchBlockWithDefault but with no result, for walkers that only act on
     * members.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(StmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(StaticStmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(FieldMember x) {
            _default(x);
        }

        @Override
        public void _case(MethodMember x) {
            _default(x);
        }

        @Override
        public void _case(PropertyMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerClassMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerInterfaceMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerEnumMember x) {
            _default(x);
        }

        protected abstract void _default(BlockMember x);
    }

    /**
     * Wraps one statement in a public final field, so readers take it directly after matching and
     * it cannot be swapped later.
     */
    public static final class StmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        private StmntBlockMember(Stmnt stmnt) {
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
     * Same payload type as StmntBlockMember, but its own class, so match routes it to a separate
     * _case.
     */
    public static final class StaticStmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        private StaticStmntBlockMember(Stmnt stmnt) {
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
     * The only case holding VariableDecls rather than a single declaration or statement.
     */
    public static final class FieldMember extends BlockMember {
        public final VariableDecls variableDecls;

        private FieldMember(VariableDecls variableDecls) {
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

    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        private MethodMember(MethodDecl methodDecl) {
            this.methodDecl = methodDecl;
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

    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        private PropertyMember(PropertyDecl propertyDecl) {
            this.propertyDecl = propertyDecl;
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
     * This case and the two after it keep their declaration in a field named body, unlike the
     * statement, field, method and property cases.
     */
    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        private InnerClassMember(ClassDecl body) {
            this.body = body;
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

    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        private InnerInterfaceMember(InterfaceDecl body) {
            this.body = body;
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
     * The last of the eight cases; adding a ninth needs a factory, a case class and a method in
     * all four visitor types.
     */
    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        private InnerEnumMember(EnumDecl body) {
            this.body = body;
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
