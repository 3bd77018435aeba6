/*
 * Models the top-level unit of a parsed source as a closed set of six nested final cases, each
 * made by a static factory of the same name with a leading underscore. Consumers branch on the
 * case through match, which returns a value, or _switch, which returns nothing. Each case class
 * overrides both methods to call the visitor overload for its own type, so the right branch is
 * chosen without instanceof checks or casts. The WithDefault adapters send every case to one
 * _default hook, so a caller can override only the cases it needs.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: CompilationUnit, one nested case class for each form.
 */
public abstract class CompilationUnit {

    /**
     * Private, so only the nested classes can extend it; this keeps the six cases listed in
     * MatchBlock and SwitchBlock complete.
     */
    private CompilationUnit() {
    }

    /**
     * Trigger units are the only case that carries a Loc, a target identifier and a usages list at
     * the unit level, in addition to package, imports and members.
     */
    public static CompilationUnit _TriggerDeclUnit(Loc loc, Optional<PackageDecl> packageName, List<ImportDecl> imports, Identifier name, Identifier target, GroupedList<TriggerUsage> usages, GroupedList<BlockMember> members) {
        return new TriggerDeclUnit(loc, packageName, imports, name, target, usages, members);
    }

    /**
     * Anonymous block units hold only a member list, with no package, imports, name or location.
     */
    public static CompilationUnit _AnonymousBlockUnit(List<BlockMember> members) {
        return new AnonymousBlockUnit(members);
    }

    /**
     * The enum, class and interface factories share one shape: an optional package, an import list
     * and a body, and the body's declaration type decides which case is built.
     */
    public static CompilationUnit _EnumDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, EnumDecl body) {
        return new EnumDeclUnit(packageName, imports, body);
    }

    public static CompilationUnit _ClassDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, ClassDecl body) {
        return new ClassDeclUnit(packageName, imports, body);
    }

    public static CompilationUnit _InterfaceDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, InterfaceDecl body) {
        return new InterfaceDeclUnit(packageName, imports, body);
    }

    /**
     * Takes no arguments and the case has no fields, so each call returns a new instance and two
     * invalid units differ only by identity.
     */
    public static CompilationUnit _InvalidDeclUnit() {
        return new InvalidDeclUnit();
    }

    /**
     * Double dispatch: the receiver's own override picks the MatchBlock overload, so a unit held
     * as CompilationUnit still reaches the method for its real case.
     */
    public abstract <R> R match(MatchBlock<R> m);

    /**
     * Dispatches the same way as match but is used for side effects, so a visitor that produces
     * nothing need not return a dummy value.
     */
    public abstract void _switch(SwitchBlock s);

    /**
     * Adding a case means adding a method here, in SwitchBlock and in both default adapters; every
     * direct implementation then stops compiling until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(TriggerDeclUnit x);

        R _case(AnonymousBlockUnit x);

        R _case(EnumDeclUnit x);

        R _case(ClassDeclUnit x);

        R _case(InterfaceDeclUnit x);

        R _case(InvalidDeclUnit x);
    }

    /**
     * Every case forwards to _default with the unit passed as CompilationUnit. For example, a
     * subclass that overrides only _case(ClassDeclUnit) and returns null from _default handles
     * class units and yields null for the other five.
     */
    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TriggerDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(AnonymousBlockUnit x) {
            return _default(x);
        }

        @Override
        public R _case(EnumDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(ClassDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InterfaceDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InvalidDeclUnit x) {
            return _default(x);
        }

        /**
         * Receives every case the subclass did not override; the argument keeps its runtime type,
         * so it can still be examined further.
         */
        protected abstract R _default(CompilationUnit x);
    }

    public interface SwitchBlock {
        void _case(TriggerDeclUnit x);

        void _case(AnonymousBlockUnit x);

        void _case(EnumDeclUnit x);

        void _case(ClassDeclUnit x);

        void _case(InterfaceDeclUnit x);

        void _case(InvalidDeclUnit x);
    }

    /**
     * Void counterpart of MatchBlockWithDefault, with the same forwarding of every case to
     * _default.
     */
    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(TriggerDeclUnit x) {
            _default(x);
        }

        @Override
        public void _case(AnonymousBlockUnit x) {
            _default(x);
        }

        @Override
        public void _case(EnumDeclUnit x) {
            _default(x);
        }

        @Override
        public void _case(ClassDeclUnit x) {
            _default(x);
        }

        @Override
        public void _case(InterfaceDeclUnit x) {
            _default(x);
        }

        @Override
        public void _case(InvalidDeclUnit x) {
            _default(x);
        }

        protected abstract void _default(CompilationUnit x);
    }

    /**
     * Fields are final and set once in the private constructor, so a unit's references never
     * change after the factory returns, although the lists they point to stay shared with the
     * caller.
     */
    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Loc loc;
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final Identifier name;
        public final Identifier target;
        public final GroupedList<TriggerUsage> usages;
        public final GroupedList<BlockMember> members;

        private TriggerDeclUnit(Loc loc, Optional<PackageDecl> packageName, List<ImportDecl> imports, Identifier name, Identifier target, GroupedList<TriggerUsage> usages, GroupedList<BlockMember> members) {
            this.loc = loc;
            this.packageName = packageName;
            this.imports = imports;
            this.name = name;
            this.target = target;
            this.usages = usages;
            this.members = members;
        }

        /**
         * Here this has the static type TriggerDeclUnit, which selects the matching overload; each
         * case class repeats this one-line body because a single copy in the base class would not
         * compile against the overloads.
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
     * members is a plain List, not the GroupedList that TriggerDeclUnit uses, so code that handles
     * both cases must deal with the two container types separately.
     */
    public static final class AnonymousBlockUnit extends CompilationUnit {
        public final List<BlockMember> members;

        private AnonymousBlockUnit(List<BlockMember> members) {
            this.members = members;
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
     * The unit adds only package and imports around body; the position of an enum or class unit is
     * found in body.loc, because these units carry no Loc of their own.
     */
    public static final class EnumDeclUnit extends CompilationUnit {
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final EnumDecl body;

        private EnumDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, EnumDecl body) {
            this.packageName = packageName;
            this.imports = imports;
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

    public static final class ClassDeclUnit extends CompilationUnit {
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final ClassDecl body;

        private ClassDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, ClassDecl body) {
            this.packageName = packageName;
            this.imports = imports;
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

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final Optional<PackageDecl> packageName;
        public final List<ImportDecl> imports;
        public final InterfaceDecl body;

        private InterfaceDeclUnit(Optional<PackageDecl> packageName, List<ImportDecl> imports, InterfaceDecl body) {
            this.packageName = packageName;
            this.imports = imports;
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
     * Carries no data, yet match and _switch still dispatch, so every consumer has to handle it
     * like any other case.
     */
    public static final class InvalidDeclUnit extends CompilationUnit {
        private InvalidDeclUnit() {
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
