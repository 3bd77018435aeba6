/*
 * Resolves dotted type names, byte code names, methods and variables for the semantic passes. It
 * keeps the user types added so far, along with the shared type stack, local variable table,
 * static context and field context. Dotted type names are matched against ordered rule groups
 * picked by their part count. Byte code names go to compiled types, then built-in types, then the
 * symbol provider. Method and variable lookups walk the super type chain, and only the first
 * identifier of a variable chain may see locals or enclosing-type fields. Method lookups and Java
 * class refs read the current type's source file, so a type must already be on the type stack.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.compiler.AccessEvaluator;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.SymbolProvider;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTableImpl;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoFactory;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.semantic.util.StringUtil;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SymbolResolverImpl implements SymbolResolver {
    /**
     * Groups are indexed by part count minus one, so a name with N dotted parts uses only the
     * group at index N-1, and within a group the rules are tried in the listed order, first match
     * wins. A name of five or more parts has no group, and the list's get call throws for it.
     */
    private static final List<TypeNameResolutionGroup> TYPE_NAME_RULES = ImmutableList.of(
            new TypeNameResolutionGroup(1,
               TypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
               TypeNameResolveRules.InnerClassOfCurrentClass.INSTANCE,
               TypeNameResolveRules.InnerClassOfEnclosingClass.INSTANCE,
               TypeNameResolveRules.ArgumentType.INSTANCE,
               TypeNameResolveRules.InnerClassOfParentClass.INSTANCE,
               TypeNameResolveRules.TopLevelUdtInSameNamespace.INSTANCE,
               TypeNameResolveRules.SObject.INSTANCE,
               TypeNameResolveRules.BuiltInNamespace.INSTANCE,
               TypeNameResolveRules.SystemNamespace.INSTANCE,
               TypeNameResolveRules.SchemaNamespace.INSTANCE,
               TypeNameResolveRules.PreV146ListException.INSTANCE,
               TypeNameResolveRules.PostV148ArrayException.INSTANCE
            ),
            new TypeNameResolutionGroup(2,
                TypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
                TypeNameResolveRules.AuraComponentTypeTwo.INSTANCE,
                TypeNameResolveRules.InnerClassInSameNamespace.INSTANCE,
                TypeNameResolveRules.NamespaceAndTopLevelUdt.INSTANCE,
                TypeNameResolveRules.BuiltInType.INSTANCE,
                TypeNameResolveRules.PreV146SystemListException.INSTANCE,
                TypeNameResolveRules.TwoPartSystemExceptions.INSTANCE
                ),
            new TypeNameResolutionGroup(3,
                TypeNameResolveRules.PreV148SystemSystemException.INSTANCE,
                TypeNameResolveRules.VfComponentTypeThree.INSTANCE,
                TypeNameResolveRules.AuraComponentTypeThree.INSTANCE,
                TypeNameResolveRules.FlowInterviewTypeThree.INSTANCE,
                TypeNameResolveRules.NamespaceOuterInner.INSTANCE,
                TypeNameResolveRules.GlobalModuleOuter.INSTANCE
                ),
            new TypeNameResolutionGroup(4,
                TypeNameResolveRules.GlobalModuleOuterInner.INSTANCE,
                TypeNameResolveRules.FlowInterviewTypeFour.INSTANCE
            )
    );

    private final CompilationInput input;
    /**
     * Every type passed to add, in the order it was added.
     */
    private final List<UserTypeInfo> compiledTypes;
    /**
     * Keyed by the exact byte code name; fetchTypeInfoHelper reads it, so byte code lookups are
     * case sensitive.
     */
    private final Map<String, UserTypeInfo> compiledTypesByName;
    /**
     * Keyed by the lowercased byte code name; find and findCompiledType read it, and add asserts
     * each key is added once.
     */
    private final Map<String, UserTypeInfo> compiledTypesByLowerName;
    /**
     * Stack of types being analysed; current() is compared by identity in getMode and
     * lookupVariableInfoWorker to decide whether locals apply.
     */
    private final TypeStackImpl<UserTypeInfo> types;
    private final LocalVariableTable variables;
    private final StaticContext staticContext;
    private final FieldContext fieldContext;
    public String SymbolResolverImpl_2;

    public SymbolResolverImpl(final CompilationInput input) {
        this.input = input;
        this.compiledTypes = Lists.newArrayList();
        this.compiledTypesByName = Maps.newHashMap();
        this.compiledTypesByLowerName = Maps.newHashMap();
        this.types = new TypeStackImpl<>();
        this.variables = new LocalVariableTableImpl();
        this.staticContext = new StaticContext();
        this.fieldContext = new FieldContext();
    }

    /**
     * Chooses the search order for the first identifier of a variable chain;
     * lookupVariableInfoWorkers switches to INSTANCE_FIRST for later identifiers.
     */
    private VariableLookupMode getMode(IdentifierContext context, TypeInfo type) {
        switch (context) {
            case TYPE_REF:
                // Type refs should always look in statics
                return VariableLookupMode.STATICS_FIRST;
            case OBJECT:
                // Object accesses are never static
                return VariableLookupMode.INSTANCE_FIRST;
            // Locals are allowed only in this branch, so TYPE_REF and OBJECT lookups never see
            // local variables, and the static-first choice needs both the static flag and an
            // identity match with the current type.
            default:
                // Means we're coming from an untyped place
                // If we're in a static context of the current type, then we might be referencing
                // a static field, which needs to resolve first.
                // Otherwise, we should do regular instance-before-statics resolution.
                return staticContext().get() && type == types().current() ?
                        VariableLookupMode.STATICS_FIRST_LOCALS :
                        VariableLookupMode.INSTANCE_FIRST_LOCALS;
        }
    }

    @Override
    public TypeInfo lookupTypeInfo(InternalTypeInfo type) {
        // The Apex name is lowercased and split on dots, so a name like "Outer.Inner" becomes
        // ["outer", "inner"] and goes through the two-part rule group.
        return lookupTypeInfo(ImmutableList.copyOf(Splitter.on(".").split(type.getApexName().toLowerCase())));
    }

    @Override
    public TypeInfo lookupTypeInfo(final TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<TypeInfo>() {

            @Override
            public TypeInfo _case(TypeRef.ClassTypeRef typeRef) {
                return typeRef.javaRef.match(new Optional.MatchBlock<JavaRef, TypeInfo>() {
                    @Override
                    public TypeInfo _case(Optional.Some<JavaRef> x) {
                        // Class refs that carry a Java reference resolve to Java classes, but only
                        // when the current source file reports isTrusted(); otherwise the
                        // identifiers become an unresolved type.
                        SourceFile sourceFile = types().current().getSourceFile();
                        if (!sourceFile.isTrusted()) {
                            return UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className);
                        }

                        // The identifiers are printed as one dotted class name for the Java class
                        // lookup; a null class result also yields an unresolved type.
                        String className = PrinterUtil.get().getFactory().dottedIdentifier().print(typeRef.className, new PrintContext());
                        Class clazz = JavaTypeInfoUtil.get().lookupClass(className);
                        if (clazz == null) {
                            return UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className);
                        }

                        return JavaTypeInfoUtil.get().createJava(clazz);
                    }

                    @Override
                    public TypeInfo _case(Optional.None<JavaRef> x) {
                        // With no Java reference, the bare name is resolved first, and its type
                        // arguments are then applied or checked against it.
                        final TypeInfo type = lookupTypeInfoIdentifiers(typeRef.className);

                        return typeRef.typeArguments.match(new Optional.MatchBlock<List<TypeRef>, TypeInfo>() {

                            @Override
                            public TypeInfo _case(Optional.Some<List<TypeRef>> x) {
                                // Below V184, a non-empty argument list on a type that takes no
                                // arguments is dropped and the plain type is returned, so such
                                // code keeps compiling; from V184 on, it goes on to
                                // createParameterizedType.
                                if (Version.V184.isGreaterThan(VersionUtil.get(SymbolResolverImpl.this))
                                        && !x.value.isEmpty()
                                        && !GenericTypeInfoUtil.hasArguments(type)) {
                                    // it is backwards compatible to allow imposter generic types
                                    return type;
                                }

                                // Each type argument is resolved by recursing into this same
                                // method, so nested generics and arrays resolve at any depth.
                                List<TypeInfo> types = Lists.transform(x.value, new Function<TypeRef, TypeInfo>() {
                                    @Override
                                    public TypeInfo apply(TypeRef input) {
                                        return lookupTypeInfo(input);
                                    }
                                });
                                
                                return TypeInfoFactory.createParameterizedType(type, types);
                            }

                            @Override
                            public TypeInfo _case(Optional.None<List<TypeRef>> x) {
                                // A generic type written without arguments, for example a bare
                                // List, is wrapped as unresolved instead of being returned raw.
                                if (GenericTypeInfoUtil.getNumberOfArguments(type) > 0) {
                                    return UnresolvedTypeInfoFactory.create(type);
                                }

                                return type;
                            }
                        });
                    }
                });
            }

            @Override
            public TypeInfo _case(TypeRef.ArrayTypeRef typeRef) {
                // An array ref resolves to a List of its held type, so an Integer array gives the
                // same type as List of Integer.
                TypeInfo heldType = lookupTypeInfo(typeRef.heldType);

                return TypeInfoFactory.createParameterizedType(
                        ApexTypeInfo.LIST,
                        heldType
                );
            }
        });
    }

    @Override
    public TypeInfo lookupTypeInfo(String... name) {
        return lookupTypeInfo(Arrays.asList(name));
    }

    @Override
    public TypeInfo lookupTypeInfo(List<String> name) {
        // Rules receive the lowercased view, but the fallback unresolved type below is built from
        // the name as given, keeping its original case.
        final List<String> lowerName = Lists.transform(name, StringUtil.TO_LOWER_NAME);
        assert !lowerName.isEmpty();

        // An empty name fails the assertion; with assertions off, get(-1) throws instead.
        final TypeNameResolutionGroup group = TYPE_NAME_RULES.get(lowerName.size() - 1);

        assert group.numParts == lowerName.size();

        // First we should get the version
        final Version version = types.isEmpty() ? null : VersionUtil.get(this);

        Predicate<TypeNameResolveRule> isApplicable = new Predicate<TypeNameResolveRule>() {
            @Override
            public boolean apply(TypeNameResolveRule rule) {
                return rule.isApplicableToVersion(version);
            }
        };

        for (TypeNameResolveRule rule : Collections2.filter(group.rules, isApplicable)) {
            TypeInfo type = rule.lookup(this, lowerName);
            if (type != null) {
                // A matching rule must return a resolved type; the assertion checks that rules use
                // null, not an unresolved type, to mean no match.
                final boolean isValid = !UnresolvedTypeInfoUtil.isUnresolved(type);
                assert isValid;
                return type;
            }
        }

        // By default return an UnresolvedTypeInfo
        return UnresolvedTypeInfoFactory.create(name);
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(List<Identifier> name) {
        return lookupTypeInfo(Lists.transform(name, StringUtil.IDENTIFIER_TO_NAME));
    }

    @Override
    public TypeInfo fetchTypeInfo(String byteCodeName) {
        return fetchTypeInfo(ByteCodeNameParser.parseByteCodeName(byteCodeName));
    }

    @Override
    public TypeInfo fetchTypeInfo(ByteCodeNameParser.ByteCodeName byteCodeName) {
        // The base name and each type argument are resolved separately; arguments recurse, so
        // nested byte code names build nested parameterized types.
        TypeInfo type = fetchTypeInfoHelper(byteCodeName.typeName);

        if (byteCodeName.typeArguments.isEmpty()) {
            return type;
        }

        List<TypeInfo> builder = Lists.newArrayList();
        for (ByteCodeNameParser.ByteCodeName typeArgument : byteCodeName.typeArguments) {
            builder.add(fetchTypeInfo(typeArgument));
        }
        return TypeInfoFactory.createParameterizedType(type, builder);
    }

    @Override
    public MethodInfo lookupMethodInfo(IdentifierContext context, TypeInfo type,
                                       Signature signature) {
        // Constructors are looked up only on the given type and never inherited through the super
        // chain.
        if (signature.isConstructor()) {
            return lookupMethodInfoHelper(context, type, signature);
        }

        // Keep issuing super steps.
        TypeInfo current = type;
        // For other methods, each type up the super chain is searched, and the closest type with a
        // match wins.
        while (current != null) {
            final MethodInfo method = lookupMethodInfoHelper(context, current, signature);
            if (method != null) {
                return method;
            }

            current = current.parents().superType();
        }

        // If the class has an enclosing class, it might be a static method on it.
        if (type.getEnclosingType() != null) {
            final MethodInfo method = lookupMethodInfoHelper(context, type.getEnclosingType(),
                    signature);

            return method != null && method.getModifiers().has(ModifierTypeInfo.STATIC) ?
                    method :
                    null;
        }

        return null;
    }

    @Override
    public Variable lookupVariableInfo(IdentifierContext context, TypeInfo type, Identifier name) {
        final List<Variable> variables = lookupVariableInfoWorkers(context,
                type,
                Arrays.asList(name)
        );

        // A single identifier gives a list of zero or one variable, so getOnlyElement cannot see
        // more than one element.
        return variables.isEmpty() ?
                null :
                Iterables.getOnlyElement(variables);
    }

    @Override
    public List<Variable> lookupVariableInfo(IdentifierContext context, TypeInfo type, List<Identifier> names) {
        return lookupVariableInfoWorkers(context, type, names);
    }

    @Override
    public List<Variable> lookupStaticVariableInfo(List<Identifier> names) {
        // Tries type prefixes from one part up to the largest rule group's part count (four),
        // always leaving at least one identifier for a variable. For a.b.c it tries type a with
        // variables b.c, then type a.b with variable c, and then stops because no part would be
        // left.
        for (int i = 1; i <= TYPE_NAME_RULES.size(); i++) {
            // If there are no parts left, we need to stop
            if (i >= names.size()) {
                break;
            }

            TypeInfo staticType = lookupTypeInfoIdentifiers(names.subList(0, i));

            // If the type doesn't currently resolve, try a longer prefix.
            if (UnresolvedTypeInfoUtil.isUnresolved(staticType)) {
                continue;
            }

            // The first prefix that resolves to a type and yields at least one variable wins; an
            // empty result falls through to the next longer prefix.
            List<Variable> variables = lookupVariableInfoWorkers(IdentifierContext.TYPE_REF,
                    staticType,
                    // Exclude the first i parts which were consumed by the types
                    names.subList(i, names.size()));

            if (!variables.isEmpty()) {
                return variables;
            }
        }

        return Collections.emptyList();
    }

    @Override
    public void add(UserTypeInfo typeInfo) {
        // The assertion catches a second type whose byte code name differs only in case; without
        // assertions, the later type replaces the earlier one in both maps but both stay in the
        // list.
        compiledTypes.add(typeInfo);
        assert !compiledTypesByLowerName.containsKey(typeInfo.getByteCodeName().toLowerCase());
        compiledTypesByLowerName.put(typeInfo.getByteCodeName().toLowerCase(), typeInfo);
        compiledTypesByName.put(typeInfo.getByteCodeName(), typeInfo);
    }

    @Override
    public TypeStack<UserTypeInfo> types() {
        return types;
    }

    @Override
    public LocalVariableTable variables() {
        return variables;
    }

    @Override
    public StaticContext staticContext() {
        return staticContext;
    }

    @Override
    public FieldContext fields() {
        return fieldContext;
    }

    @Override
    public SymbolProvider getSymbolProvider() {
        return input.getSymbolProvider();
    }

    @Override
    public AccessEvaluator getAccessEvaluator() {
        return input.getAccessEvaluator();
    }

    private MethodInfo lookupMethodInfoHelper(final IdentifierContext context,
                                              TypeInfo type, final Signature signature) {
        // The source file of the type being compiled, not of the type being searched, is passed to
        // the tables, so the current type stack entry must exist.
        final SourceFile sourceFile = types().current().getSourceFile();

        MethodTable.Visitor<MethodInfo> visitor = new MethodTable.Visitor<MethodInfo>() {
            @Override
            public MethodInfo visit(MultipleMethodTable table) {
                // Only a table with multiple entries distinguishes contexts: TYPE_REF prefers
                // statics, OBJECT and NONE use the plain approximate match, and any other context
                // throws.
                switch (context) {
                    case TYPE_REF:
                        return table.getApproximateStaticsFirst(sourceFile, signature);
                    case OBJECT:
                    case NONE:
                        return table.getApproximate(sourceFile, signature);
                    default:
                        throw new UnreachableCodeException();
                }
            }

            @Override
            public MethodInfo visit(MethodTableImpl table) {
                return table.getApproximate(sourceFile, signature);
            }
        };

        return type.methods().accept(visitor);
    }

    /**
     * Resolves a dotted chain one identifier at a time, each one inside the type of the one before
     * it. It returns the resolved prefix, so for a.b.c where b is not found the result holds only
     * a, and callers can tell how far the chain got.
     */
    private List<Variable> lookupVariableInfoWorkers(IdentifierContext context, TypeInfo type, List<Identifier> names) {
        TypeInfo currentType = type;
        List<Variable> variables = Lists.newArrayList();
        VariableLookupMode currentMode = getMode(context, type);

        for (Identifier name : names) {
            Variable variable = lookupVariableInfoWorker(currentMode, currentType, name);

            // If local lookup didn't find anything, try peel.
            variable = variable != null ? variable : listPeelVariableInfoWorker(currentType, variables, name);

            // After the first iteration, we don't force non-instance access
            currentMode = VariableLookupMode.INSTANCE_FIRST;

            if (variable == null) {
                break;
            }

            // The next identifier is resolved against this variable's type, which is the relation
            // listPeelVariableInfoWorker asserts.
            currentType = variable.getType();
            variables.add(variable);
        }

        return ImmutableList.copyOf(variables);
    }

    private Variable listPeelVariableInfoWorker(TypeInfo currentType, List<Variable> variables, Identifier name) {
        // The type passed in must be the type of the last resolved variable, or the starting type
        // if none has been resolved yet.
        assert variables.isEmpty() || Iterables.getLast(variables).getType().equals(currentType);

        if (SObjectTypeInfoUtil.isSObjectList(currentType)) {
            // For an SObject list, the field is looked up on the element type (instance fields
            // first, since the flag is false) and wrapped with the list type in
            // SObjectListPeelInfo.
            FieldInfo fieldInfo = CollectionTypeInfoUtil.getElementType(currentType).fields().get(this, false, name.value);
            if (fieldInfo != null) {
                return new SObjectListPeelInfo(currentType, fieldInfo);
            }
        }

        return null;
    }

    private Variable lookupVariableInfoWorker(
            VariableLookupMode mode, TypeInfo type, Identifier name) {
        // Locals and enclosing fields are consulted only when the mode allows locals and the
        // searched type is the very object on top of the type stack.
        if (mode.areLocalsAllowed && type == types.current()) {
            LocalInfo localInfo = variables.lookup(name.value, name.loc);
            if (localInfo != null) {
                return localInfo;
            }

            // Enclosing fields are visible if they are static, or if the enclosing type is a trigger
            if (type.getEnclosingType() != null) {
                FieldInfo enclosingField = type.getEnclosingType().fields().get(this, true, name.value);
                if (enclosingField != null &&
                        (enclosingField.getModifiers().has(ModifierTypeInfo.STATIC) ||
                         type.getEnclosingType().getUnitType() == UnitType.TRIGGER)) {
                    return enclosingField;
                }
            }
        }

        TypeInfo current = type;
        // Walks the super chain, asking each type's field table with the mode's statics-first
        // flag; the closest declaring type wins, and null means no type in the chain has the name.
        while (current != null) {
            FieldInfo fieldInfo = current.fields().get(this, mode.areStaticsFirst, name.value);
            if (fieldInfo != null) {
                return fieldInfo;
            }
            current = current.parents().superType();
        }

        return null;
    }


    /**
     * Looks in compiled types, then in built-in types, then in the symbol provider.
     * If all fail, returns an unresolved type.
     */
    private TypeInfo fetchTypeInfoHelper(String typeName) {
        // Look up in our compiled types.
        TypeInfo typeInfo = compiledTypesByName.get(typeName);
        // Compiled types take precedence, so a user type with the same byte code name hides a
        // built-in or provider type.
        if (typeInfo != null) {
            return typeInfo;
        }

        // Look up in built-in types.
        typeInfo = ApexTypeInfo.TYPES_BY_FULL_NAME.get(typeName);
        if (typeInfo != null) {
            return typeInfo;
        }

        // Look up in the symbol provider.
        typeInfo = input.getSymbolProvider().fetch(this, typeName);
        if (typeInfo != null) {
            return typeInfo;
        }

        // If we haven't found a type by this point, all hope is lost.
        return UnresolvedTypeInfoFactory.create(typeName);
    }

    /**
     * Look up from SymbolProvider first, followed by compiled types.
     */
    TypeInfo find(String fullName) {
        // Callers must pass a lowercased name. The symbol provider is asked before compiled types,
        // which is the reverse of fetchTypeInfoHelper, and null is returned when neither has the
        // name.
        assert StringUtil.isLowerCase(fullName);
        // Check the symbol provider
        TypeInfo type = input.getSymbolProvider().find(this, fullName);
        if (type != null) {
            return type;
        }

        // Check the compiled types
        type =
                compiledTypesByLowerName.get(fullName);

        return type;
    }

    /**
     * Look up only in compiledTypes, where we keep all UserTypeInfos for compiled classes.
     * If not found, return null.
     */
    TypeInfo findCompiledType(String fullname) {
        assert StringUtil.isLowerCase(fullname);

        // Returns null when no compiled type has this lowercased byte code name.
        return compiledTypesByLowerName.containsKey(fullname) ?
                compiledTypesByLowerName.get(fullname) :
                null;

    }

    /**
     * A fixed part count with its ordered rules; lookupTypeInfo asserts that the part count
     * matches the index it picked the group by.
     */
    static class TypeNameResolutionGroup {
        private final int numParts;
        private final List<TypeNameResolveRule> rules;

        TypeNameResolutionGroup(final int numParts, TypeNameResolveRule... rules) {
            this.numParts = numParts;
            this.rules = ImmutableList.copyOf(rules);
        }
    }

    /**
     * Each mode pairs two flags: whether field lookup asks for statics first, and whether locals
     * and enclosing fields are considered.
     */
    private enum VariableLookupMode {
        STATICS_FIRST(true, false),
        STATICS_FIRST_LOCALS(true, true),
        INSTANCE_FIRST(false, false),
        INSTANCE_FIRST_LOCALS(false, true);

        private final boolean areStaticsFirst;
        private final boolean areLocalsAllowed;

        VariableLookupMode(boolean areStaticsFirst, boolean areLocalsAllowed) {
            this.areStaticsFirst = areStaticsFirst;
            this.areLocalsAllowed = areLocalsAllowed;
        }
    }
}
