/*
 * Represents a generic type application that couldn't become a real type, keeping the base type
 * and its arguments so that getErrors can explain why. Names are computed once in the constructor
 * and drive equality and hashing. Otherwise the type behaves as a global, namespace-free unit that
 * returns the factory's shared empty method, field and parent tables. getErrors checks in this
 * order: an unresolved base, missing arguments, a wrong argument count, then errors from each
 * unresolved argument.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class UnresolvedParameterizedTypeInfo implements UnresolvedTypeInfo {
    private final TypeInfo type;
    private final List<TypeInfo> argumentTypes;

    private final String name;
    private final String byteCodeName;
    private final String typeSignature;

    UnresolvedParameterizedTypeInfo(TypeInfo type, List<TypeInfo> argumentTypes) {
        this.type = type;
        // Takes an immutable copy, so later changes to the caller's list don't alter this type.
        // ImmutableList.copyOf also throws on null elements.
        this.argumentTypes = ImmutableList.copyOf(argumentTypes);

        // The names are built from the base plus its arguments, so two instances with the same
        // base and arguments print and compare the same.
        this.name = TypeName.createApexName(type, argumentTypes);
        this.byteCodeName = TypeName.createByteCodeName(type, argumentTypes);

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
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UnresolvedTypeInfo that = (UnresolvedTypeInfo) o;

        // Equality rests only on the Apex name. Two instances built from different objects that
        // produce the same name are equal, which matches hashCode.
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
        // An unresolved base reports only its own errors, and the arguments are not examined.
        if (type instanceof UnresolvedTypeInfo) {
            return ((UnresolvedTypeInfo) type).getErrors();
        }

        // With no arguments the base is expected to be generic, so the single error says that type
        // arguments are missing.
        if (argumentTypes.isEmpty()) {
            final List<String> errors = Lists.newArrayList();
            final int size = GenericTypeInfoUtil.getNumberOfArguments(type);
            assert size > 0 : "we created an unresolved type that was resolved";
            errors.add(I18nSupport.getString("no.type.arguments.for.parameterized.type", type));
            return errors;
        }

        final List<String> errors = Lists.newArrayList();
        final int size = GenericTypeInfoUtil.getNumberOfArguments(type);

        // A count of zero means the base takes no arguments. Otherwise the counts are compared: a
        // base expecting 2 but given 3 reports an invalid parameterized type with both numbers.
        if (size == 0) {
            errors.add(I18nSupport.getString("type.arguments.for.non.parameterized.type", type));
        } else if (size != argumentTypes.size()) {
            errors.add(I18nSupport.getString("invalid.parameterized.type", type, size, argumentTypes.size()));
        } else {

            // The counts match, so any failure comes from the arguments, and their errors are
            // collected in order. If no argument is unresolved, the list comes back empty.
            for (TypeInfo argumentType : argumentTypes) {
                if (argumentType instanceof UnresolvedTypeInfo) {
                    errors.addAll(((UnresolvedTypeInfo) argumentType).getErrors());
                }
            }
        }

        return errors;
    }

    @Override
    public <T> T accept(UnresolvedTypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
