/*
 * Visitor over the top-level type kinds of the semantic layer, from root and standard types
 * through collections, maps and SObjects to unresolved types, each returning T. Two abstract bases
 * cut the work. Default forwards every visit to a single _default hook. GenericDefault, built on
 * Default, sends the collection, map and plain generic visits to a generic hook, while the other
 * kinds still reach _default.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InjectedStaticOnlyTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.RootTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

public interface TypeInfoVisitor<T> {

    T visit(RootTypeInfo type);

    T visit(StandardTypeInfo type);

    T visit(CollectionTypeInfo type);

    T visit(MapTypeInfo type);

    T visit(ScalarTypeInfo type);

    T visit(ModifierOrAnnotationTypeInfo type);

    T visit(GenericTypeInfo type);

    T visit(SObjectTypeInfo type);

    T visit(InternalTypeInfo type);

    T visit(JavaTypeInfo type);

    T visit(AuraComponentTypeInfo type);

    T visit(VfComponentTypeInfo type);

    T visit(FlowInterviewTypeInfo type);

    T visit(ArgumentTypeInfo type);

    T visit(InjectedStaticOnlyTypeInfo injectedStaticOnlyTypeInfo);

    T visit(UnresolvedTypeInfo type);

    abstract class GenericDefault<T> extends Default<T> {
        /**
         * Receives collection, map and plain generic types alike. This compiles only because
         * CollectionTypeInfo and MapTypeInfo are passed where a GenericTypeInfo is expected, so
         * both must be subtypes of it.
         */
        protected abstract T generic(GenericTypeInfo type);

        public T visit(CollectionTypeInfo type) {
            return generic(type);
        }

        public T visit(MapTypeInfo type) {
            return generic(type);
        }

        public T visit(GenericTypeInfo type) {
            return generic(type);
        }
    }

    abstract class Default<T> implements TypeInfoVisitor<T> {
        /**
         * Fallback for every visit a subclass does not override. In GenericDefault the collection,
         * map and generic visits are redirected to generic instead, so they reach this hook only
         * if a subclass sends them here.
         */
        protected abstract T _default(TypeInfo type);

        public T visit(RootTypeInfo type) {
            return _default(type);
        }

        public T visit(StandardTypeInfo type) {
            return _default(type);
        }

        public T visit(CollectionTypeInfo type) {
            return _default(type);
        }

        public T visit(MapTypeInfo type) {
            return _default(type);
        }

        public T visit(ScalarTypeInfo type) {
            return _default(type);
        }

        public T visit(ModifierOrAnnotationTypeInfo type) {
            return _default(type);
        }

        public T visit(GenericTypeInfo type) {
            return _default(type);
        }

        public T visit(SObjectTypeInfo type) {
            return _default(type);
        }

        public T visit(InternalTypeInfo type) {
            return _default(type);
        }

        public T visit(JavaTypeInfo type) {
            return _default(type);
        }

        public T visit(AuraComponentTypeInfo type) {
            return _default(type);
        }

        public T visit(VfComponentTypeInfo type) {
            return _default(type);
        }

        public T visit(FlowInterviewTypeInfo type) {
            return _default(type);
        }

        public T visit(ArgumentTypeInfo type) {
            return _default(type);
        }

        public T visit(InjectedStaticOnlyTypeInfo type) {
            return _default(type);
        }

        public T visit(UnresolvedTypeInfo type) {
            return _default(type);
        }
    }
}
