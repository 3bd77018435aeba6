/*
 * Wraps an unparameterized TypeInfo and an immutable argument list, and passes almost every query
 * on to the wrapped type. The constructor computes the Apex and byte code names once, through
 * TypeName, from both. It also sets up a method table that MethodCloner builds lazily from the
 * wrapped type for this instance. Equality and hashing depend only on the byte code name, so two
 * instances built from the same type and arguments are interchangeable. Both constructors are
 * package-private.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.MethodCloner;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.LazyInitializer;
import apex.jorje.semantic.util.LazyInitializerFactory;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

/**
 * A resolved type with its arguments. Its names carry the arguments, as TypeName writes them, so
 * List<String> and List<Integer> differ from each other and from List. The JVM sees only the
 * unparameterized type, so the type signature and the method owner are those of getType(). Most
 * other questions are answered by the unparameterized type too; the methods are its methods with
 * the arguments substituted, built on first use.
 */
public class ParameterizedTypeInfo implements GenericTypeInfo {
    private final TypeInfo type;
    private final List<TypeInfo> argumentTypes;
    private final String apexName;
    private final String byteCodeName;
    private final LazyInitializer<MethodTable> methods;

    /**
     * Varargs form for a fixed number of arguments, such as a map's key and value.
     */
    ParameterizedTypeInfo(TypeInfo type, TypeInfo... argumentTypes) {
        this(type, Arrays.asList(argumentTypes));
    }

    ParameterizedTypeInfo(TypeInfo type, List<TypeInfo> argumentTypes) {
        this.type = type;
        // Copied: the caller may pass a lazy view.
        this.argumentTypes = ImmutableList.copyOf(argumentTypes);
        // Both names are built from the copied list, so they always match getArgumentTypes. For
        // example, List with String gets a name different from List alone.
        this.apexName = TypeName.createApexName(type, this.argumentTypes);
        this.byteCodeName = TypeName.createByteCodeName(type, this.argumentTypes);
        // Put off until the first methods() call, so a type whose methods are never requested
        // never clones them; the factory's lock makes the cloning run once.
        this.methods = LazyInitializerFactory.create(new LazyInitializer.Initializer<MethodTable>() {
            @Override
            public MethodTable init() {
                // Passes this as the parameterized owner and the wrapped type as the source of the
                // methods to clone.
                return new MethodCloner(ParameterizedTypeInfo.this, ParameterizedTypeInfo.this.type).get();
            }
        });
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public List<TypeInfo> getArgumentTypes() {
        return argumentTypes;
    }

    @Override
    public BasicType getBasicType() {
        return type.getBasicType();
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
        return type.getByteCodeMethodName();
    }

    @Override
    public String getTypeSignature() {
        return type.getTypeSignature();
    }

    @Override
    public Namespace getNamespace() {
        return type.getNamespace();
    }

    @Override
    public UnitType getUnitType() {
        return type.getUnitType();
    }

    @Override
    public MethodTable methods() {
        return methods.get();
    }

    @Override
    public FieldTable fields() {
        // Fields and parents come from the wrapped type unchanged; only methods are rebuilt with
        // the arguments.
        return type.fields();
    }

    @Override
    public ParentTable parents() {
        return type.parents();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        return type.getModifiers();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return type.getEnclosingType();
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares only the byte code name.
        return byteCodeName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any TypeInfo with the same byte code name counts as equal, not just another
        // ParameterizedTypeInfo.
        return o instanceof TypeInfo && byteCodeName.equals(((TypeInfo) o).getByteCodeName());
    }

    @Override
    public String toString() {
        return apexName;
    }
}
