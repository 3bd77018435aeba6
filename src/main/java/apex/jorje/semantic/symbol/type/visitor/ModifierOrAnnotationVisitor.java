/*
 * Visitor over the four modifier-or-annotation kinds: standard annotations, user annotations,
 * modifiers and unresolved ones. Each visit returns a caller-chosen T. The nested Default base
 * sends all four visits to one _default hook. A subclass then overrides only the kinds that need
 * special handling and treats the rest in one place.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UserAnnotationTypeInfo;

public interface ModifierOrAnnotationVisitor<T> {

    T visit(StandardAnnotationTypeInfo type);

    T visit(UserAnnotationTypeInfo type);

    T visit(ModifierTypeInfo type);

    T visit(UnresolvedModifierOrAnnotationTypeInfo type);

    abstract class Default<T> implements ModifierOrAnnotationVisitor<T> {
        /**
         * Receives every kind a subclass leaves unoverridden, typed as the common supertype, so
         * the specific kind is no longer known here without a cast or further dispatch.
         */
        protected abstract T _default(ModifierOrAnnotationTypeInfo type);

        public T visit(StandardAnnotationTypeInfo type) {
            return _default(type);
        }

        public T visit(UserAnnotationTypeInfo type) {
            return _default(type);
        }

        public T visit(ModifierTypeInfo type) {
            return _default(type);
        }

        public T visit(UnresolvedModifierOrAnnotationTypeInfo type) {
            return _default(type);
        }
    }
}
