/*
 * Answers name, basic type, bytecode name and signature queries with the values of
 * ApexTypeInfo.OBJECT, and reports GLOBAL modifiers with no enclosing type. Method, field, parent,
 * namespace, unit type and bytecode method name queries throw UnsupportedOperationException.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

// Stand-in type that reports itself as Object; most lookups are unsupported.
public class ArgumentTypeInfo implements TypeInfo {

    @Override
    public BasicType getBasicType() {
        return ApexTypeInfo.OBJECT.getBasicType();
    }

    @Override
    public String getApexName() {
        return ApexTypeInfo.OBJECT.getApexName();
    }

    @Override
    public String getByteCodeName() {
        // Because ApexTypeInfo.equals compares only bytecode names, ApexTypeInfo.OBJECT.equals on
        // an instance of this class returns true.
        return ApexTypeInfo.OBJECT.getByteCodeName();
    }

    @Override
    public String getByteCodeMethodName() {
        // Does not delegate to OBJECT, which sets no method class and would return
        // java/lang/Object; callers get an exception instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTypeSignature() {
        return ApexTypeInfo.OBJECT.getTypeSignature();
    }

    @Override
    public Namespace getNamespace() {
        throw new UnsupportedOperationException();
    }

    @Override
    public UnitType getUnitType() {
        throw new UnsupportedOperationException();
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
        // Passes this class as the static argument type, so overload resolution picks the most
        // specific visit method the visitor declares for it.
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

}
