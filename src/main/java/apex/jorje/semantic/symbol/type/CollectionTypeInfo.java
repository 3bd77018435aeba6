/*
 * Models set and list types as parameterized types over exactly one element type, and shares
 * ready-made constants for common element types built through TypeInfoFactory. Each implementation
 * reads its element type from the first type argument. Each also accepts both the general
 * TypeInfoVisitor and the narrower CollectionTypeInfoVisitor, so callers can branch on set versus
 * list without casting.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.CollectionTypeInfoVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public interface CollectionTypeInfo extends GenericTypeInfo {
    /**
     * Interface fields are implicitly static and final and are initialized in textual order when
     * the interface is initialized.
     */
    TypeInfo OBJECT_LIST = TypeInfoFactory.createList(ApexTypeInfo.OBJECT);
    TypeInfo INTEGER_LIST = TypeInfoFactory.createList(ApexTypeInfo.INTEGER);
    TypeInfo STRING_LIST = TypeInfoFactory.createList(ApexTypeInfo.STRING);
    TypeInfo SOBJECT_LIST = TypeInfoFactory.createList(ApexTypeInfo.SOBJECT);
    /**
     * Refers to SOBJECT_LIST by simple name, so it must stay declared below that constant or the
     * reference becomes an illegal forward reference.
     */
    TypeInfo SOBJECT_LIST_LIST = TypeInfoFactory.createList(SOBJECT_LIST);
    TypeInfo ID_LIST = TypeInfoFactory.createList(ApexTypeInfo.ID);
    TypeInfo SOBJECT_FIELD_LIST = TypeInfoFactory.createList(InternalTypeInfo.SCHEMA_SOBJECT_FIELD);

    TypeInfo OBJECT_SET = TypeInfoFactory.createSet(ApexTypeInfo.OBJECT);
    TypeInfo STRING_SET = TypeInfoFactory.createSet(ApexTypeInfo.STRING);

    TypeInfo getElementType();

    <T> T accept(CollectionTypeInfoVisitor<T> visitor);

    public static class SetTypeInfo extends ParameterizedTypeInfo implements CollectionTypeInfo {
        /**
         * Package-private, so code outside this package cannot call it directly and must go
         * through something like the factory used by the constants above.
         */
        SetTypeInfo(TypeInfo elementType) {
            super(ApexTypeInfo.SET, elementType);
        }

        @Override
        public TypeInfo getElementType() {
            // The single element type handed to the superclass constructor is expected at index 0
            // of the argument list.
            return getArgumentTypes().get(0);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }

        public <T> T accept(CollectionTypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    public static class ListTypeInfo extends ParameterizedTypeInfo implements CollectionTypeInfo {
        ListTypeInfo(TypeInfo elementType) {
            super(ApexTypeInfo.LIST, elementType);
        }

        @Override
        public TypeInfo getElementType() {
            return getArgumentTypes().get(0);
        }

        public <T> T accept(CollectionTypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
