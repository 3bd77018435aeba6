/*
 * Presents caller-supplied names and a caller-supplied field table as a global final class in the
 * system namespace, with basic kind OBJECT. The method table and parent table are static and
 * shared by all instances: an empty method table and a parent table with ApexTypeInfo.OBJECT as
 * supertype. The bytecode name also serves as the method name and the type signature. Because
 * equals and hashCode are not overridden, instances compare by identity, unlike the other type
 * classes here, which compare by bytecode name.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;

/**
 * Custom TypeInfo for a type that only exposes static fields. Its methods and parents are shared
 * default tables; only the {@link #getApexName()} and {@link #fields()} are specific to the instance.
 */

public class InjectedStaticOnlyTypeInfo implements TypeInfo {
    /**
     * One table, built with the no-argument constructor, that every instance returns from
     * methods().
     */
    private static final MethodTableImpl EMPTY_METHOD_TABLE = new MethodTableImpl();
    /**
     * Built during class initialization, so ApexTypeInfo.OBJECT is read at that point and becomes
     * the parent of every instance.
     */
    private static final ParentTable SHARED_PARENT_TABLE = ParentTableFactory.create(ApexTypeInfo.OBJECT, Collections.emptySet());

    private final String apexName;
    private final String bytecodeName;
    /**
     * The only per-instance table; fields() returns it exactly as the caller supplied it.
     */
    private final FieldTable fieldTable;

    public InjectedStaticOnlyTypeInfo(String apexName, String bytecodeName, FieldTable fieldTable) {
        this.apexName = apexName;
        this.bytecodeName = bytecodeName;
        this.fieldTable = fieldTable;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.OBJECT;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getByteCodeName() {
        return bytecodeName;
    }

    @Override
    public String getByteCodeMethodName() {
        return bytecodeName;
    }

    @Override
    public String getTypeSignature() {
        // The raw bytecode name is returned unchanged rather than passed through
        // TypeName.createTypeSignature, as the other type classes do.
        return bytecodeName;
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.SYSTEM;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.CLASS;
    }

    @Override
    public MethodTable methods() {
        return EMPTY_METHOD_TABLE;
    }

    @Override
    public FieldTable fields() {
        return fieldTable;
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
        // GLOBAL_FINAL, where the component and flow types report GLOBAL.
        return ModifiersConstants.GLOBAL_FINAL;
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Top-level, with no enclosing type.
        return null;
    }
}
