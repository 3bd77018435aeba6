/*
 * Describes a type declared in source, which is a trigger, anonymous block, enum, class or
 * interface, built from one parsed compilation unit. The Builder collects the source file, the
 * optional enclosing type, the compilation unit and any argument types. Its build() derives the
 * modifiers from the kind of unit, then hands itself to the private constructor, which derives the
 * name, signature, field table and exception flag. The method, virtual-method, parent and
 * trigger-variable tables start empty and are exposed through accessors for other code to fill.
 * Equality and hashing go by bytecode name alone.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.FieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.SingleFieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.TriggerVariableMap;
import apex.jorje.semantic.symbol.type.common.TypeName;
import apex.jorje.semantic.symbol.type.common.UserTypeName;
import apex.jorje.semantic.symbol.type.common.UserTypeNameFactory;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableImpl;
import apex.jorje.semantic.symbol.type.visitor.StandardTypeInfoVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Location;

import java.util.Collections;
import java.util.Map;

// also, enums
public class UserTypeInfo implements StandardTypeInfo {

    /**
     * Built from the source file, enclosing type and compilation unit together; the Apex, bytecode
     * and simple names all come from it.
     */
    private final UserTypeName name;

    /**
     * Computed once from the bytecode name rather than on each call.
     */
    private final String typeSignature;
    private final SourceFile sourceFile;
    private final CompilationUnit typeRef;
    private final MethodTable methods;
    private final FieldTable fields;
    /**
     * Kept apart from the methods table and reachable only through virtualMethods().
     */
    private final MethodTable virtualTable;
    private final ParentTable parents;
    private final TriggerVariableMap triggerVariables;
    private final Modifiers modifiers;
    /**
     * Decided once from the Apex name at construction, so it never changes afterwards.
     */
    private final boolean isException;

    /**
     * Stays the Builder's empty map unless setArgumentTypes was called.
     */
    private final Map<String, ArgumentTypeInfo> argumentTypes;

    /**
     * Null when Builder.setEnclosingType was never called, and getEnclosingType then returns null.
     */
    private final UserTypeInfo enclosingType;

    /**
     * The name is assigned first because the signature and exception flag are derived from it, and
     * typeRef must be set before the switch because getUnitType reads it.
     */
    private UserTypeInfo(Builder builder) {
        name = UserTypeNameFactory.create(builder.sourceFile, builder.enclosingType, builder.typeRef);
        sourceFile = builder.sourceFile;
        typeRef = builder.typeRef;
        triggerVariables = new TriggerVariableMap();
        parents = new ParentTableImpl();
        methods = new MethodTableImpl();
        virtualTable = new MethodTableImpl();
        typeSignature = TypeName.createTypeSignature(name.getByteCodeName());

        // Triggers get a SingleFieldTableImpl and every other unit kind a FieldTableImpl; an
        // InvalidDeclUnit cannot reach here because build() has already thrown for it.
        switch (getUnitType()) {
            case TRIGGER:
                fields = new SingleFieldTableImpl();
                break;
            default:
                fields = new FieldTableImpl();
        }

        // Always non-null here, because build() fills this Builder field before calling the
        // constructor.
        modifiers = builder.modifiers;
        isException = TypeName.isException(name.getApexName());

        argumentTypes = builder.argumentTypes;

        enclosingType = builder.enclosingType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public CompilationUnit getTypeRef() {
        return typeRef;
    }

    public SourceFile getSourceFile() {
        return sourceFile;
    }

    public TriggerVariableMap triggerVariables() {
        return triggerVariables;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.APEX_OBJECT;
    }

    @Override
    public String getApexName() {
        return name.getApexName();
    }

    @Override
    public String getByteCodeName() {
        return name.getByteCodeName();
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
        // Read from the source file on each call instead of being stored.
        return sourceFile.getNamespace();
    }

    @Override
    public UnitType getUnitType() {
        // Recomputed on every call by matching the unit variant; an InvalidDeclUnit throws
        // UnreachableCodeException.
        return typeRef.match(new CompilationUnit.MatchBlock<UnitType>() {
            @Override
            public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
                return UnitType.TRIGGER;

            }

            @Override
            public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
                return UnitType.ANONYMOUS;
            }

            @Override
            public UnitType _case(CompilationUnit.EnumDeclUnit x) {
                return UnitType.ENUM;
            }

            @Override
            public UnitType _case(CompilationUnit.ClassDeclUnit x) {
                return UnitType.CLASS;
            }

            @Override
            public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
                return UnitType.INTERFACE;
            }

            @Override
            public UnitType _case(CompilationUnit.InvalidDeclUnit x) {
                throw new UnreachableCodeException();
            }
        });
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
        return modifiers;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    public String getName() {
        return name.getName();
    }

    public MethodTable virtualMethods() {
        return virtualTable;
    }

    @Override
    public Map<String, ArgumentTypeInfo> getArgumentTypes() {
        return argumentTypes;
    }

    @Override
    public <T> T accept(StandardTypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * Follows otherType's superType links recursively until it reaches null or finds this exact
     * instance, and counts the type itself as its own ancestor. Example: with C extends B extends
     * A, A.isAncestorOf(C) checks C, then B, then A and returns true.
     */
    boolean isAncestorOf(TypeInfo otherType) {
        return otherType != null && (
                this == otherType || isAncestorOf(otherType.parents().superType())
        );
    }

    @Override
    public int hashCode() {
        // Hashes the same bytecode name that equals compares, so equal objects share a hash.
        return getByteCodeName() != null ? getByteCodeName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any TypeInfo implementation is accepted, so a different TypeInfo class with the same
        // bytecode name counts as equal.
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

    public boolean isException() {
        return isException;
    }

    /**
     * sourceFile and typeRef must be set before build(); the asserts check this only when
     * assertions are enabled.
     */
    public static class Builder {
        private SourceFile sourceFile;
        private UserTypeInfo enclosingType;
        private CompilationUnit typeRef;
        private Modifiers modifiers;
        private Map<String, ArgumentTypeInfo> argumentTypes = Collections.emptyMap();

        private Builder() {

        }

        /**
         * Derives the modifiers from the unit kind into the Builder's own field, which the
         * constructor then copies.
         */
        public UserTypeInfo build() {
            assert sourceFile != null;
            assert typeRef != null;

            // One ModifiersBuilder is shared, and only the matching case below uses it.
            final ModifiersBuilder modifiersBuilder = Modifiers.builder();

            modifiers = typeRef.match(new CompilationUnit.MatchBlock<Modifiers>() {
                @Override
                public Modifiers _case(CompilationUnit.TriggerDeclUnit x) {
                    // A trigger takes its location from the unit and is always public, with no
                    // modifiers from the source.
                    return modifiersBuilder.setLoc(x.loc)
                            .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PUBLIC)
                            .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.AnonymousBlockUnit x) {
                    // An anonymous block has no source position, so it uses the fixed
                    // ANONYMOUS_BLOCK location.
                    return modifiersBuilder.setLoc(Location.ANONYMOUS_BLOCK)
                            .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PUBLIC)
                            .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.EnumDeclUnit x) {
                    // An enum adds its source modifiers before EXPLICIT_STATEMENT_EXECUTED,
                    // whereas the class and interface cases add them after it.
                    return modifiersBuilder.setLoc(x.body.name.loc)
                            .addAstModifiers(x.body.modifiers)
                            .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                            .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.ClassDeclUnit x) {
                    return modifiersBuilder.setLoc(x.body.name.loc)
                            .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                            .addAstModifiers(x.body.modifiers)
                            .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.InterfaceDeclUnit x) {
                    // Only interfaces receive ACC_INTERFACE.
                    return modifiersBuilder.setLoc(x.body.name.loc)
                            .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.ACC_INTERFACE)
                            .addAstModifiers(x.body.modifiers)
                            .build();
                }

                @Override
                public Modifiers _case(CompilationUnit.InvalidDeclUnit x) {
                    // InvalidDeclUnit has no modifiers to build, so it throws.
                    throw new UnreachableCodeException();
                }
            });

            assert modifiers != null;

            return new UserTypeInfo(this);
        }

        public Builder setSourceFile(SourceFile sourceFile) {
            this.sourceFile = sourceFile;
            return this;
        }

        public Builder setEnclosingType(UserTypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return this;
        }

        /**
         * Each setter returns this so the calls can be chained before build().
         */
        public Builder setTypeRef(CompilationUnit typeRef) {
            assert typeRef != null;
            this.typeRef = typeRef;
            return this;
        }

        /**
         * Replaces the default empty map, and null is rejected when assertions are enabled.
         */
        public Builder setArgumentTypes(Map<String, ArgumentTypeInfo> argumentTypes) {
            assert argumentTypes != null;
            this.argumentTypes = argumentTypes;
            return this;
        }
    }

}
