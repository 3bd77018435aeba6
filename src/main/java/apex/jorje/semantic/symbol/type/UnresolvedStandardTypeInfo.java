/*
 * Represents a plain type name that couldn't be resolved, built by UnresolvedTypeInfoFactory from
 * a dotted name. It derives a bytecode name from that text and uses the Apex name for equality and
 * hashing. It answers member, parent and modifier queries with the factory's shared empty tables
 * and global modifiers, so later passes can keep working with it. getErrors always yields one
 * message that names the type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.Collections;
import java.util.List;

public class UnresolvedStandardTypeInfo implements UnresolvedTypeInfo {
    private final String name;

    private final String byteCodeName;
    private final String typeSignature;

    UnresolvedStandardTypeInfo(String name) {
        this.name = name;
        // Dots become slashes, so Foo.Bar gets the bytecode name Foo/Bar. A null name throws
        // NullPointerException here, so the null checks in equals and hashCode never see null.
        this.byteCodeName = name.replace(".", "/");

        this.typeSignature = "";
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes must match exactly, so this never equals an UnresolvedParameterizedTypeInfo even
        // when the Apex names are the same.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UnresolvedTypeInfo that = (UnresolvedTypeInfo) o;
        return name != null ? name.equals(that.getApexName()) : that.getApexName() == null;
    }

    @Override
    public String toString() {
        return "unresolved: " + getApexName();
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.UNRESOLVED;
    }

    @Override
    public String getApexName() {
        return name;
    }

    @Override
    public String getByteCodeName() {
        return byteCodeName;
    }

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
        return Namespace.EMPTY;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.UNRESOLVED;
    }

    @Override
    public MethodTable methods() {
        return UnresolvedTypeInfoFactory.EMPTY_METHODS;
    }

    @Override
    public FieldTable fields() {
        return UnresolvedTypeInfoFactory.EMPTY_FIELDS;
    }

    @Override
    public ParentTable parents() {
        return UnresolvedTypeInfoFactory.EMPTY_PARENTS;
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
        return null;
    }

    @Override
    public List<String> getErrors() {
        // Always exactly one message, whatever the name holds.
        return Collections.singletonList(I18nSupport.getString("invalid.unresolved.type", name));
    }

    @Override
    public <T> T accept(UnresolvedTypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
