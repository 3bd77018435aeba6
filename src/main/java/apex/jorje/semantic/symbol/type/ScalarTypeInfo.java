/*
 * Marks a TypeInfo as scalar; the nested implementation reuses ApexTypeInfo construction and
 * passes itself to visitors under its own static type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public interface ScalarTypeInfo extends TypeInfo {

    class ScalarTypeInfoImpl extends ApexTypeInfo implements ScalarTypeInfo {
        ScalarTypeInfoImpl(ApexTypeInfo.Builder builder) {
            super(builder);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
