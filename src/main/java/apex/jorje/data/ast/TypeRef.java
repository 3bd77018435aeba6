/*
 * Models a type reference as either a named class type or an array of another type reference, so a
 * nested array is a chain of ArrayTypeRef nodes ending in a ClassTypeRef. Callers build nodes
 * through the factories and branch with match or _switch. Each case class dispatches to the _case
 * overload for its own class.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: TypeRef, one nested case class for each form.
 */
public abstract class TypeRef {

    private TypeRef() {
    }

    /**
     * Stores the arguments as given; the constructor neither copies the list nor checks for null.
     */
    public static TypeRef _ClassTypeRef(List<Identifier> className, Optional<List<TypeRef>> typeArguments, Optional<JavaRef> javaRef) {
        return new ClassTypeRef(className, typeArguments, javaRef);
    }

    public static TypeRef _ArrayTypeRef(TypeRef heldType) {
        return new ArrayTypeRef(heldType);
    }

    public abstract <R> R match(MatchBlock<R> m);

    public abstract void _switch(SwitchBlock s);

    public interface MatchBlock<R> {
        R _case(ClassTypeRef x);

        R _case(ArrayTypeRef x);
    }

    public static abstract class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(ClassTypeRef x) {
            return _default(x);
        }

        @Override
        public R _case(ArrayTypeRef x) {
            return _default(x);
        }

        protected abstract R _default(TypeRef x);
    }

    public interface SwitchBlock {
        void _case(ClassTypeRef x);

        void _case(ArrayTypeRef x);
    }

    public static abstract class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(ClassTypeRef x) {
            _default(x);
        }

        @Override
        public void _case(ArrayTypeRef x) {
            _default(x);
        }

        protected abstract void _default(TypeRef x);
    }

    public static final class ClassTypeRef extends TypeRef {
        public final List<Identifier> className;
        /**
         * Each type argument is itself a TypeRef, so generic arguments can nest to any depth.
         */
        public final Optional<List<TypeRef>> typeArguments;
        public final Optional<JavaRef> javaRef;

        private ClassTypeRef(List<Identifier> className, Optional<List<TypeRef>> typeArguments, Optional<JavaRef> javaRef) {
            this.className = className;
            this.typeArguments = typeArguments;
            this.javaRef = javaRef;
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

    public static final class ArrayTypeRef extends TypeRef {
        /**
         * The element type. For a two-dimensional array it is itself an ArrayTypeRef, whose
         * heldType is the innermost type.
         */
        public final TypeRef heldType;

        private ArrayTypeRef(TypeRef heldType) {
            this.heldType = heldType;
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
