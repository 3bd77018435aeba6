/*
 * Declares a type that reports named argument types and accepts a dedicated visitor.
 * StandardApexTypeInfo is an ApexTypeInfo variant that always reports no arguments. Both accept
 * overloads dispatch to visitor.visit(this), so which overload runs depends on the static visitor
 * type the caller passes.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.StandardTypeInfoVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.Map;

public interface StandardTypeInfo extends TypeInfo {
    Map<String, ArgumentTypeInfo> getArgumentTypes();

    <T> T accept(StandardTypeInfoVisitor<T> visitor);

    class StandardApexTypeInfo extends ApexTypeInfo implements StandardTypeInfo {
        /**
         * Package-private, so construction goes through a Builder inside this package.
         */
        StandardApexTypeInfo(Builder builder) {
            super(builder);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }

        public Map<String, ArgumentTypeInfo> getArgumentTypes() {
            return Collections.emptyMap();
        }

        @Override
        public <T> T accept(StandardTypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
