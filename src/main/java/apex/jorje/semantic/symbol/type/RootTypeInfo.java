/*
 * Marks the root type for visitors; the nested implementation is an ApexTypeInfo whose only change
 * is calling the RootTypeInfo overload of visit.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The root of the type hierarchy, ApexTypeInfo.OBJECT.
 */
public interface RootTypeInfo extends TypeInfo {

    class RootTypeInfoImpl extends ApexTypeInfo implements RootTypeInfo {
        RootTypeInfoImpl(ApexTypeInfo.Builder builder) {
            super(builder);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
