/*
 * Visitor over the three standard type kinds: user, wrapper and Apex types. Its Default base also
 * extends TypeInfoVisitor.Default, so one object can walk the general type hierarchy. On reaching
 * a StandardTypeInfo it dispatches a second time to the specific kind. Any kind the subclass
 * leaves alone ends in _default.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.WrapperTypeInfo;

public interface StandardTypeInfoVisitor<T> {

    T visit(UserTypeInfo type);

    T visit(WrapperTypeInfo type);

    T visit(ApexTypeInfo type);

    abstract class Default<T> extends TypeInfoVisitor.Default<T> implements StandardTypeInfoVisitor<T> {

        /**
         * The anonymous visitor calls back into this object's specific overloads, so a subclass
         * override such as visit(UserTypeInfo) is reached. Without it every standard type would
         * fall to _default(StandardTypeInfo) from the parent class.
         */
        public T visit(StandardTypeInfo type) {
            return type.accept(new StandardTypeInfoVisitor<T>() {
                public T visit(UserTypeInfo type) {
                    return StandardTypeInfoVisitor.Default.this.visit(type);
                }

                public T visit(WrapperTypeInfo type) {
                    return StandardTypeInfoVisitor.Default.this.visit(type);
                }

                public T visit(ApexTypeInfo type) {
                    return StandardTypeInfoVisitor.Default.this.visit(type);
                }
            });
        }

        public T visit(UserTypeInfo type) {
            return _default(type);
        }

        public T visit(WrapperTypeInfo type) {
            return _default(type);
        }

        public T visit(ApexTypeInfo type) {
            return _default(type);
        }
    }
}
