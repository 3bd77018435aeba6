/*
 * Describes a VF component type in a given namespace whose parent must be
 * InternalTypeInfo.APEX_PAGES_COMPONENT. The constructor computes the Apex name, bytecode name and
 * signature once. It builds a method table from the parent plus one generated global constructor,
 * a parent table holding only that parent, and an empty field table. The type always reports
 * itself as a global CLASS with no enclosing type, and equality and hashing go by bytecode name
 * alone.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;

public class VfComponentTypeInfo implements TypeInfo {
    // the public facing name for the component, e.g. 'ns.foo'
    private final String apexName;
    /**
     * Produced by DynamicTypeNameFactory from the namespace and name; the signature, equality and
     * hash all rest on it.
     */
    private final String byteCodeName;
    private final String typeSignature;
    private final Namespace namespace;
    private final MethodTable methods;
    private final ParentTable parents;
    private final FieldTable fields;

    /**
     * The caller must pass APEX_PAGES_COMPONENT as superType, a rule checked only when assertions
     * are enabled.
     */
    public VfComponentTypeInfo(TypeInfo superType, Namespace namespace, String name) {
        assert InternalTypeInfo.APEX_PAGES_COMPONENT.equals(superType) :
                "expected the real parent type for: " + InternalTypeInfo.APEX_PAGES_COMPONENT;
        this.namespace = namespace;
        // The namespace's string form and the name are joined with a dot.
        apexName = TypeName.createName(".", namespace.toString(), name);
        byteCodeName = DynamicTypeNameFactory.createVfComponent(namespace, name);
        typeSignature = TypeName.createTypeSignature(byteCodeName);
        fields = new FieldTableImpl();
        // The table combines the parent's methods with one built-in constructor named "<init>",
        // whose defining type is this instance, and which is global.
        methods = MethodTableFactory.create(superType,
                MethodInfo.builder()
                        .setDefiningType(this)
                        .setName("<init>")
                        .setConstructor()
                        .setGenerated(Generated.BUILT_IN)
                        .setModifiers(ModifiersConstants.GLOBAL)
                        .build());
        // The parent is the given super type, with an empty set of interfaces.
        parents = ParentTableFactory.create(superType, Collections.emptySet());
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.VF_COMPONENT;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

    @Override
    public String getByteCodeMethodName() {
        return getByteCodeName();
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
        return methods;
    }

    @Override
    public FieldTable fields() {
        return fields;
    }

    @Override
    public ParentTable parents() {
        return parents;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        // Returns the GLOBAL constant instead of a stored value, matching the generated
        // constructor's modifiers.
        return ModifiersConstants.GLOBAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Always null, so this type is never treated as nested.
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes the bytecode name, which is consistent with equals.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any TypeInfo with the same bytecode name counts as equal, whatever its class.
        if (!(o instanceof TypeInfo)) {
            return false;
        }
        final TypeInfo that = (TypeInfo) o;
        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName()) : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        return getApexName();
    }
}
