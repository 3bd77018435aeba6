/*
 * Collects the parts of a method through chained setters and turns them into a MethodInfo.
 * Parameters come either as ready Parameter objects or as FormalParameter syntax, and the return
 * type either as a TypeInfo or as a TypeRef. The syntax forms are resolved only by
 * build(SymbolResolver), so build() without a resolver asserts that they are absent. buildWorker
 * then fixes the final name and invocation type and hands the builder itself to the MethodInfo
 * constructor, which reads it back through the getters. The asserts against conflicting or
 * repeated settings run only when Java assertions are enabled.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MethodInfoBuilder {
    private Generated generated;
    private TypeInfo definingType;
    private Identifier name;
    private Modifiers modifiers;
    private List<Parameter> parameters;
    private List<FormalParameter> formalParameters;
    private TypeInfo returnType;
    private TypeRef typeRef;
    private InvocationType invocationType;
    private Signature emitSignature;
    private boolean isPropertyAccessor;
    private boolean isConstructor;
    private ProfilingType profilingType;
    private boolean isDuckTyped;
    private List<BuiltInMethodValidator> validators;

    /**
     * By default there are no parameters, no validators and no profiling; the return type and
     * invocation type stay unset until a setter or build supplies them.
     */
    MethodInfoBuilder() {
        parameters = Collections.emptyList();
        formalParameters = Collections.emptyList();
        invocationType = null;
        returnType = null;
        isPropertyAccessor = false;
        profilingType = ProfilingType.NONE;
        validators = Collections.emptyList();
    }

    /**
     * Without a resolver nothing can be looked up, so any TypeRef or FormalParameter left here
     * would go unresolved.
     */
    public MethodInfo build() {
        assert definingType != null: "no defining type";
        assert name != null : "no name";
        assert modifiers != null: "no modifiers";
        assert typeRef == null: "type ref set but we don't resolve it";
        assert generated != null: "no generated";
        assert formalParameters.isEmpty(): "type ref params set but we don't resolve it";
        return buildWorker(null);
    }

    public MethodInfo build(SymbolResolver symbols) {
        assert definingType != null: "no defining type";
        assert name != null: "no name";
        assert modifiers != null: "no modifiers";
        assert generated != null: "no generated";
        return buildWorker(symbols);
    }

    private MethodInfo buildWorker(SymbolResolver symbols) {
        // Formal parameters replace the plain parameter list only when present; the asserts on the
        // setters keep the two from both being set.
        if (!formalParameters.isEmpty()) {
            parameters = ImmutableList.copyOf(Parameter.toParameter(formalParameters, symbols));
        }
        if (typeRef != null) {
            returnType = symbols.lookupTypeInfo(typeRef);
        }
        // Constructors are renamed to "<init>" but keep their declared location, so MethodInfo and
        // its signature see that name.
        name = isConstructor ? Identifier._Identifier(name.loc, "<init>") : name;
        // A static modifier wins; otherwise constructors and property accessors get SPECIAL and
        // everything else gets VIRTUAL. For example, a non-static constructor gives SPECIAL even
        // if setPropertyAccessor was never called.
        invocationType = modifiers.has(ModifierTypeInfo.STATIC) ? InvocationType.STATIC : ((isConstructor || isPropertyAccessor ? InvocationType.SPECIAL : InvocationType.VIRTUAL));
        return new MethodInfo(this);
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    /**
     * Modifiers may be set only once and never to null.
     */
    public MethodInfoBuilder setModifiers(Modifiers modifiers) {
        assert this.modifiers == null;
        assert modifiers != null;
        this.modifiers = modifiers;
        return this;
    }

    public Loc getLoc() {
        return name.loc;
    }

    public Signature getEmitSignature() {
        return emitSignature;
    }

    public MethodInfoBuilder setEmitSignature(Signature signature) {
        emitSignature = signature;
        return this;
    }

    public Identifier getName() {
        return name;
    }

    /**
     * A plain string name gets a synthetic location.
     */
    public MethodInfoBuilder setName(String name) {
        return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
    }

    public MethodInfoBuilder setName(Identifier name) {
        this.name = name;
        return this;
    }

    /**
     * The list is copied into an ImmutableList, so later changes to the caller's list don't reach
     * the builder, and Guava rejects null elements.
     */
    public MethodInfoBuilder setParameters(List<Parameter> parameters) {
        assert formalParameters.isEmpty();
        this.parameters = ImmutableList.copyOf(parameters);
        return this;
    }

    /**
     * The assert checks that the emit signature has as many parameter types as the parameters
     * given so far, counting formal parameters if those were set. This form must therefore be
     * called after the parameters are set.
     */
    public MethodInfoBuilder setEmitSignature(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        assert formalParameters.isEmpty() ? 
            (parameters.isEmpty() ? parameterTypes.length == 0 : parameterTypes.length == parameters.size()) 
            : parameterTypes.length == formalParameters.size();
        emitSignature = SignatureFactory.create(name, returnType, parameterTypes);
        return this;
    }

    private MethodInfoBuilder setHiddenParameterTypes(List<TypeInfo> parameters) {
        List<Parameter> params = Lists.newArrayList();
        for(TypeInfo parameter : parameters) {
            // Each type is wrapped by ParameterFactory.create, whereas setNamedParameterTypes
            // gives each parameter a generated name.
            params.add(ParameterFactory.create(parameter));
        }
        return setParameters(params);
    }

    public MethodInfoBuilder setHiddenParameterTypes(TypeInfo... parameters) {
        return setHiddenParameterTypes(Arrays.asList(parameters));
    }

    public MethodInfoBuilder setNamedParameterTypes(List<TypeInfo> parameters) {
        List<Parameter> params = Lists.newArrayList();
        for(int i = 0; i < parameters.size(); i++) {
            // Names come from the position, so types (A, B) become arg0 of type A and arg1 of type
            // B, both with synthetic locations and default modifiers.
            params.add(new Parameter(Identifier._Identifier(Loc._SyntheticLoc(), "arg" + i),
                    parameters.get(i), ModifiersConstants.DEFAULT));
        }
        return setParameters(params);
    }

    public MethodInfoBuilder setNamedParameterTypes(TypeInfo... parameters) {
        return setNamedParameterTypes(Arrays.asList(parameters));
    }

    public MethodInfoBuilder setFormalParameters(List<FormalParameter> formalParameters) {
        assert parameters.isEmpty();
        this.formalParameters = formalParameters;
        return this;
    }

    /**
     * Marks a constructor and sets its return type to void; because returnType is then set, a
     * later setTypeRef would trip its assert.
     */
    public MethodInfoBuilder setConstructor() {
        assert typeRef == null;
        returnType = ApexTypeInfo.VOID;
        isConstructor = true;
        return this;
    }

    /**
     * Some stores the TypeRef for build(SymbolResolver) to resolve and marks a normal method. None
     * means no return type was written, which is treated as a constructor returning void.
     */
    public MethodInfoBuilder setTypeRef(Optional<TypeRef> typeRef) {
        assert returnType == null;
        typeRef._switch(new Optional.SwitchBlock<TypeRef>() {
            @Override
            public void _case(Optional.Some<TypeRef> x) {
                MethodInfoBuilder.this.typeRef = x.value;
                isConstructor = false;
            }

            @Override
            public void _case(Optional.None<TypeRef> x) {
                returnType = ApexTypeInfo.VOID;
                isConstructor = true;
            }
        });
        return this;
    }

    public MethodInfoBuilder setPropertyAccessor() {
        this.isPropertyAccessor = true;
        return this;
    }

    public Generated getGenerated() {
        return generated;
    }

    /**
     * The generated kind may be set only once.
     */
    public MethodInfoBuilder setGenerated(Generated generated) {
        assert this.generated == null;
        this.generated = generated;
        return this;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public MethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public MethodInfoBuilder setParameters(Parameter... parameters) {
        return setParameters(Arrays.asList(parameters));
    }

    public MethodInfoBuilder setFormalParameters(FormalParameter... formalParameters) {
        assert this.parameters.isEmpty();
        return setFormalParameters(Arrays.asList(formalParameters));
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public MethodInfoBuilder setReturnType(TypeInfo returnType) {
        assert this.typeRef == null;
        this.returnType = returnType;
        return this;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    /**
     * Wraps the ref in Some, so this always yields a method that is not a constructor.
     */
    public MethodInfoBuilder setTypeRef(TypeRef typeRef) {
        assert returnType == null;
        return setTypeRef(Optional._Some(typeRef));
    }

    public InvocationType getInvocationType() {
        return invocationType;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    /**
     * Unlike setConstructor(), this only flips the flag and leaves the return type as it is.
     */
    public MethodInfoBuilder setConstructor(boolean isConstructor) {
        this.isConstructor = isConstructor;
        return this;
    }

    public ProfilingType getProfilingType() {
        return profilingType;
    }

    public MethodInfoBuilder setProfilingType(ProfilingType profilingType) {
        this.profilingType = profilingType;
        return this;
    }

    /**
     * Marks the method as duck typed, i.e. a proxy to a method that is only determined at runtime.
     */
    public MethodInfoBuilder setDuckTyped() {
        this.isDuckTyped = true;
        return this;
    }

    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    public MethodInfoBuilder setDuckTyped(boolean isDuckTyped) {
        this.isDuckTyped = isDuckTyped;
        return this;
    }

    public MethodInfoBuilder setValidators(BuiltInMethodValidator... validators) {
        return setValidators(Arrays.asList(validators));
    }

    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    /**
     * Per-method validators
     */
    public MethodInfoBuilder setValidators(List<BuiltInMethodValidator> validators) {
        // Copied into an ImmutableList, like the parameters.
        this.validators = ImmutableList.copyOf(validators);
        return this;
    }
}
