/*
 * Describes a component type whose Apex name, bytecode name and type signature are all computed
 * once in the constructor from the namespace and definition name, then only read back by the
 * getters. Its method table holds one built-in global constructor taking named arguments typed as
 * a String-to-Object map. Its field table is an empty per-instance table, and its parent table has
 * no supertype and no interfaces. Equality and hashing are keyed on the bytecode name alone.
 * Ancestry questions go to the AncestorInfo strategy supplied at construction.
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

public class AuraComponentTypeInfo implements TypeInfo {
    private final String name;
    private final Namespace namespace;
    private final ParentTable parents;
    private final String apexName;
    private final String byteCodeName;
    private final String typeSignature;
    private final MethodTable methods;
    /**
     * Strategy that answers ancestry questions; it may be null at construction, and only the
     * assertion in isAncestorOf checks it, and only when assertions are enabled.
     */
    private final AncestorInfo ancestorInfo;
    private final FieldTable fields;

    public AuraComponentTypeInfo(Namespace namespace, String name, AncestorInfo ancestorInfo) {
        this.name = name;
        this.namespace = namespace;
        // Built from the namespace's string form and the unqualified name, with "." as the
        // separator.
        this.apexName = TypeName.createName(".", namespace.toString(), name);
        this.byteCodeName = DynamicTypeNameFactory.createAuraComponent(namespace, name);
        // Derived from the bytecode name just computed, so the signature always follows whatever
        // naming the factory produced.
        this.typeSignature = TypeName.createTypeSignature(byteCodeName);
        this.ancestorInfo = ancestorInfo;
        this.fields = new FieldTableImpl();

        // "<init>" is the JVM constructor name; the single generated global constructor accepts
        // named parameters typed by MapTypeInfo.STRING_TO_OBJECT.
        this.methods = MethodTableFactory.create(MethodInfo.builder()
                .setDefiningType(this)
                .setName("<init>")
                .setConstructor()
                .setGenerated(Generated.BUILT_IN)
                .setModifiers(ModifiersConstants.GLOBAL)
                .setNamedParameterTypes(MapTypeInfo.STRING_TO_OBJECT)
                .build()
        );

        // A null supertype and an empty interface set: the component declares no parent at all.
        this.parents = ParentTableFactory.create(null, Collections.emptySet());
    }

    /**
     * Returns the bare name passed in, not the namespace-qualified Apex name.
     */
    public String getDefinitionName() {
        return name;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.AURA_COMPONENT;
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
        return ModifiersConstants.GLOBAL;
    }

    /**
     * Top-level, so an EnclosingTypeIterable started here yields only this instance.
     */
    @Override
    public TypeInfo getEnclosingType() {
        return null;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same bytecode name; a null name hashes to 0.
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
        // Only bytecode names are compared, so any TypeInfo implementation reporting the same
        // bytecode name is equal to this one, and two null names are equal too.
        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName()) : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        return getApexName();
    }

    /**
     * Passes this as the ancestor and otherType as the possible descendant, in that order.
     */
    public boolean isAncestorOf(AuraComponentTypeInfo otherType) {
        assert ancestorInfo != null;
        return ancestorInfo.isAncestorOf(this, otherType);
    }

    public interface AncestorInfo {

        boolean isAncestorOf(AuraComponentTypeInfo ancestor, AuraComponentTypeInfo other);
    }


}
