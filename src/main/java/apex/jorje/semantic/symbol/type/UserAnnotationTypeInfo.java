/*
 * Describes an annotation type declared in user code as a modifier-or-annotation type with no
 * properties and no rules that is visible in bytecode. Its basic type and all of its names are
 * null. Member, parent, modifier and signature queries throw UnsupportedOperationException.
 * Equality and hashing are keyed on the bytecode name.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.Map;

public class UserAnnotationTypeInfo implements ModifierOrAnnotationTypeInfo {
    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return Collections.emptyMap();
    }

    @Override
    public Rules getRules() {
        return Rules.EMPTY;
    }

    @Override
    public boolean isByteCodeVisible() {
        // Unlike the unresolved annotation placeholder, this one reports itself as visible in
        // bytecode.
        return true;
    }

    @Override
    public BasicType getBasicType() {
        return null;
    }

    @Override
    public String getApexName() {
        return null;
    }

    @Override
    public String getByteCodeName() {
        return null;
    }

    @Override
    public String getByteCodeMethodName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTypeSignature() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.EMPTY;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.ANNOTATION;
    }

    @Override
    public MethodTable methods() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldTable fields() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParentTable parents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return null;
    }

    @Override
    public int hashCode() {
        // A null bytecode name hashes to 0, which is consistent with equals treating two null
        // names as equal.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any TypeInfo, not only this class, and compares bytecode names. With the null
        // name here, it matches any type whose bytecode name is also null.
        if (!(o instanceof TypeInfo)) {
            return false;
        }
        TypeInfo that = (TypeInfo) o;
        return getByteCodeName() != null ? getByteCodeName().equals(that.getByteCodeName())
                : that.getByteCodeName() == null;
    }

    @Override
    public String toString() {
        return getByteCodeName();
    }
}
