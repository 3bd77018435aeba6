/*
 * Models a map type as a parameterized type over ApexTypeInfo.MAP, with two type arguments: key
 * first, then value. The constants are common map shapes built through TypeInfoFactory.createMap.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public interface MapTypeInfo extends GenericTypeInfo {
    TypeInfo getKeyType();

    TypeInfo getValueType();

    TypeInfo STRING_TO_STRING = TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.STRING);
    TypeInfo STRING_TO_SOBJECT = TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.SOBJECT);
    TypeInfo STRING_TO_OBJECT = TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.OBJECT);
    TypeInfo STRING_TO_ID = TypeInfoFactory.createMap(ApexTypeInfo.STRING, ApexTypeInfo.ID);
    TypeInfo ID_TO_STRING = TypeInfoFactory.createMap(ApexTypeInfo.ID, ApexTypeInfo.STRING);
    TypeInfo ID_TO_SOBJECT = TypeInfoFactory.createMap(ApexTypeInfo.ID, ApexTypeInfo.SOBJECT);

    static class MapTypeInfoImpl extends ParameterizedTypeInfo implements MapTypeInfo {
        MapTypeInfoImpl(TypeInfo keyType, TypeInfo valueType) {
            super(ApexTypeInfo.MAP, keyType, valueType);
        }

        @Override
        public TypeInfo getKeyType() {
            // The indices follow the constructor's argument order: 0 is the key and 1 is the
            // value.
            return getArgumentTypes().get(0);
        }

        @Override
        public TypeInfo getValueType() {
            return getArgumentTypes().get(1);
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
