/*
 * Describes a flow interview type whose sole parent must be InternalTypeInfo.FLOW_INTERVIEW. Its
 * Apex name, bytecode name and signature are derived once in the constructor. The supplied
 * supertype becomes the single parent and is also given to the method table, together with one
 * built-in global constructor that takes named arguments typed as a String-to-Object map. Its
 * field table is an empty per-instance table. Equality and hashing use only the bytecode name, as
 * in the component type.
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

public class FlowInterviewTypeInfo implements TypeInfo {
    private final Namespace namespace;
    private final ParentTable parents;
    private final String apexName;
    private final String byteCodeName;
    private final String typeSignature;
    private final MethodTable methods;
    private final FieldTable fields;

    public FlowInterviewTypeInfo(TypeInfo superType,
                                 Namespace namespace,
                                 String name) {
        // Precondition enforced only when assertions are enabled; without them any supertype is
        // accepted and becomes the parent.
        assert InternalTypeInfo.FLOW_INTERVIEW.equals(superType) : "expected the real parent type for: " + InternalTypeInfo.FLOW_INTERVIEW;
        this.namespace = namespace;
        // Built under the FLOW namespace with an "Interview" segment, then the flow's lowercased
        // namespace and name. For example, flows named "MyFlow" and "myflow" in one namespace get
        // the same Apex name.
        apexName = TypeName.createName(".", Namespace.FLOW.toString(), "Interview", namespace.getNameLower(), name.toLowerCase());

        // The factory receives the original namespace and name, not the lowercased forms used for
        // the Apex name.
        byteCodeName = DynamicTypeNameFactory.createFlowInterview(namespace, name);
        typeSignature = TypeName.createTypeSignature(byteCodeName);
        // Unlike the component type, the parent table names a real supertype; the interface set is
        // empty.
        parents = ParentTableFactory.create(superType, Collections.emptySet());

        // The supertype is passed to the table along with the single generated "<init>"
        // constructor with global modifiers.
        methods = MethodTableFactory.create(superType,
                MethodInfo.builder()
                        .setDefiningType(this)
                        .setName("<init>")
                        .setConstructor()
                        .setGenerated(Generated.BUILT_IN)
                        .setModifiers(ModifiersConstants.GLOBAL)
                        .setNamedParameterTypes(MapTypeInfo.STRING_TO_OBJECT)
                        .build()
        );

        fields = new FieldTableImpl();
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.FLOW_INTERVIEW;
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
        // The namespace given at construction, even though the Apex name starts with the FLOW
        // namespace.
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
        return ModifiersConstants.GLOBAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Top-level: there is no enclosing type.
        return null;
    }

    @Override
    public int hashCode() {
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TypeInfo)) {
            return false;
        }
        TypeInfo that = (TypeInfo) o;
        // Any TypeInfo with an equal bytecode name counts as equal, whatever its class; two null
        // names are also equal.
        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName()) : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        return getApexName();
    }
}
