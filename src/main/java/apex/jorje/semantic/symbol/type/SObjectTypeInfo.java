/*
 * Describes an SObject type for the semantic layer: its Apex name, namespace, bytecode name, type
 * signature, field table, method table and metadata, all set up once from a Builder. Every
 * instance reports SOBJECT as its basic type, CLASS as its unit type, global final modifiers, no
 * enclosing type and the same shared parent table. Equality and hashing rest only on the bytecode
 * name, which is built from the namespace and name. The nested MethodsForEmit builds and caches
 * bytecode method descriptors for getting and setting values on this type, each made on first
 * request.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.LazyInitializer;

import java.util.Collections;

import static apex.jorje.semantic.compiler.Namespace.isEmptyOrNull;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.OBJECT;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.STRING;
import static apex.jorje.semantic.symbol.type.ApexTypeInfo.VOID;
import static apex.jorje.semantic.symbol.type.InternalTypeInfo.DATABASE_QUERY_LOCATOR;

public class SObjectTypeInfo implements TypeInfo {

    /**
     * Built once and returned by parents() on every instance, from ApexTypeInfo.SOBJECT and an
     * empty set.
     */
    private static final ParentTable SHARED_PARENT_TABLE
        = ParentTableFactory.create(ApexTypeInfo.SOBJECT, Collections.emptySet());

    public static final String BYTE_CODE_PREFIX = "com/salesforce/api/entity/";

    private final String name;
    private final String byteCodeName;
    private final String typeSignature;
    private final FieldTable fields;
    private final MethodsForEmit methodsForEmit;
    private final Namespace namespace;
    private final SObjectMetadata metadata;
    private final LazyInitializer<MethodTable> methods;

    protected SObjectTypeInfo(Builder builder) {
        this.namespace = builder.namespace;
        this.name = builder.name;
        // For namespace "ns" and name "Foo__c" this gives "com/salesforce/api/entity/ns__Foo__c";
        // with an empty or null namespace it gives "com/salesforce/api/entity/Foo__c".
        this.byteCodeName = BYTE_CODE_PREFIX + makeName(builder.namespace, builder.name);
        // Must follow the byteCodeName assignment, since the signature is derived from it.
        this.typeSignature = TypeName.createTypeSignature(byteCodeName);
        // A builder without a field table gets a fresh empty FieldTableImpl, so fields() never
        // returns null.
        this.fields = builder.fields == null ? new FieldTableImpl() : builder.fields;
        // Only stores this; no descriptor is built until one of its methods is first called.
        this.methodsForEmit = new MethodsForEmit(this);
        this.metadata = builder.metadata;
        // Assigned last, after every other field is set, because SObjectMethods.get receives this;
        // methods() then delegates to the initializer's get().
        this.methods = SObjectMethods.get(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Joins namespace and name with a double underscore unless the namespace is empty or null, in
     * which case the name is used alone.
     */
    private static String makeName(Namespace namespace, String name) {
        return isEmptyOrNull(namespace)
                ? name
                : namespace.toString() + "__" + name;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.SOBJECT;
    }

    @Override
    public String getApexName() {
        return name;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    /**
     * The method-name form is the same string as the bytecode name.
     */
    @Override
    public String getByteCodeMethodName() {
        return byteCodeName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.CLASS;
    }

    @Override
    public MethodTable methods() {
        return methods.get();
    }

    @Override
    public FieldTable fields() {
        return fields;
    }

    @Override
    public ParentTable parents() {
        return SHARED_PARENT_TABLE;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        return ModifiersConstants.GLOBAL_FINAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return null;
    }

    public MethodsForEmit getMethodsForEmit() {
        return methodsForEmit;
    }

    /**
     * Hashes the bytecode name, matching the field equals compares, so equal objects share a hash.
     */
    @Override
    public int hashCode() {
        return null != getByteCodeName()
                ? getByteCodeName().hashCode()
                : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any TypeInfo, not only SObjectTypeInfo, so any type with the same bytecode name
        // compares equal.
        if (!(o instanceof TypeInfo)) {
            return false;
        }
        TypeInfo that = (TypeInfo) o;
        return null != getByteCodeName()
                ? getByteCodeName().equals(that.getByteCodeName())
                : null == that.getByteCodeName();
    }

    /**
     * Gives the Apex name without the namespace prefix, while equality uses the prefixed bytecode
     * name.
     */
    @Override
    public String toString() {
        return getApexName();
    }

    public SObjectMetadata getMetadata() {
        return metadata;
    }

    /**
     * Has no defaults: metadata stays null if not set, and fields left null are replaced by an
     * empty table at construction.
     */
    public static class Builder {
        private Namespace namespace;
        private String name;
        private SObjectMetadata metadata;
        private FieldTable fields;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setMetadata(SObjectMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setFieldTable(FieldTable fields) {
            this.fields = fields;
            return this;
        }

        public SObjectTypeInfo build() {
            return new SObjectTypeInfo(this);
        }
    }

    // Lazily built bytecode methods for value access on this SObject type.
    public static class MethodsForEmit {
        /**
         * Each descriptor field stays null until its getter first runs; after that the same
         * AsmMethod instance is returned on every call.
         */
        private final SObjectTypeInfo type;
        private AsmMethod getRegularValue;
        private AsmMethod getValue;
        private AsmMethod getAggregate;
        private AsmMethod getAggregateForSelect;
        private AsmMethod setValue;

        private MethodsForEmit(SObjectTypeInfo type) {
            this.type = type;
        }

        /**
         * The first call builds a virtual-call descriptor on this type for getRegularValue and
         * caches it; later calls skip the builder.
         */
        public AsmMethod getRegularValueMethod() {
            AsmMethod method;
            if (getRegularValue == null) {
                getRegularValue = method = AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningType(type)
                    .setFunction("getRegularValue")
                    .setSignature(OBJECT, STRING)
                    .build();

            } else {
                method = getRegularValue;
            }
            return method;
        }

        public AsmMethod getValueMethod() {
            AsmMethod method;
            if (getValue == null) {
                getValue = method = AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningType(type)
                    .setFunction("getValue")
                    .setSignature(OBJECT, STRING)
                    .build();

            } else {
                method = getValue;
            }
            return method;
        }

        /**
         * Its signature lists OBJECT, STRING, STRING, one STRING more than the single-value
         * getters.
         */
        public AsmMethod getAggregateMethod() {
            AsmMethod method;
            if (getAggregate == null) {
                getAggregate = method = AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningType(type)
                    .setFunction("getAggregate")
                    .setSignature(OBJECT, STRING, STRING)
                    .build();
            } else {
                method = getAggregate;
            }
            return method;
        }

        /**
         * Unlike the other getters, its signature starts with DATABASE_QUERY_LOCATOR instead of
         * OBJECT.
         */
        public AsmMethod getAggregateForSelectMethod() {
            AsmMethod method;
            if (getAggregateForSelect == null) {
                getAggregateForSelect = method = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningType(type)
                        .setFunction("getAggregateForSelect")
                        .setSignature(DATABASE_QUERY_LOCATOR, STRING, STRING)
                        .build();
            } else {
                method = getAggregateForSelect;
            }
            return method;
        }

        /**
         * The only descriptor whose signature starts with VOID, followed by OBJECT and STRING.
         */
        public AsmMethod setValueMethod() {
            AsmMethod method;
            if (setValue == null) {
                setValue = method = AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningType(type)
                    .setFunction("setValue")
                    .setSignature(VOID, OBJECT, STRING)
                    .build();
            } else {
                method = setValue;
            }
            return method;
        }
    }
}
