/*
 * Holds the description of one method: its defining type, name, parameters and return type, and
 * the signatures derived from them. Instances come from MethodInfoBuilder through the
 * package-private constructor. That constructor copies the builder's state and derives the
 * parameter types, the signature, the emit signature and the mangled name. Only the canonical
 * name, its mangled form and the overridden interface method can change afterwards.
 * getAsmMethodBuilder combines the invocation type, defining type, mangled name and emit signature
 * into an AsmMethod.Builder.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

public class MethodInfo implements Member {
    private final TypeInfo definingType;
    private final Identifier name;
    private final List<Parameter> parameters;
    private final List<TypeInfo> parameterTypes;
    private final InvocationType invocationType;
    private final TypeInfo returnType;
    private final Signature signature;
    private final Signature emitSignature;
    private final boolean isConstructor;
    private final Modifiers modifiers;
    private final Generated generated;
    /**
     * True if this method represents static initialization of a class
     */
    private final boolean isStaticInitialization;
    private final String mangledName;
    private final ProfilingType profilingType;
    private final boolean isDuckTyped;
    private final List<BuiltInMethodValidator> validators;
    private String canonicalName;
    private String mangledCanonicalName;
    /**
     * The interface method that this method overrides, if any
     */
    private MethodInfo methodInterface;

    MethodInfo(MethodInfoBuilder builder) {
        this.definingType = builder.getDefiningType();
        this.returnType = builder.getReturnType();
        this.name = builder.getName();
        this.modifiers = builder.getModifiers();
        this.parameters = builder.getParameters();
        this.invocationType = builder.getInvocationType();
        this.parameterTypes = Parameter.toType(parameters);
        this.signature = SignatureFactory.create(name.value, returnType, this.parameterTypes);
        // Without an explicit emit signature, the emitted signature is the source signature, so
        // both getters return the same object.
        this.emitSignature = builder.getEmitSignature() == null ? signature : builder.getEmitSignature();
        this.isConstructor = builder.isConstructor();
        // The builder has already renamed constructors to "<init>", so only a method literally
        // named "<clinit>" counts as static initialization.
        this.isStaticInitialization = name.value.equals("<clinit>");
        // The canonical name and its mangled form start equal to the declared name and the mangled
        // name, until setCanonicalName replaces them.
        this.canonicalName = name.value;
        this.generated = builder.getGenerated();
        // Order matters here: getMangledName reads generated, isConstructor and the signature back
        // through this object, so all three must be assigned before this line.
        this.mangledName = MethodNameMangler.getMangledName(this, name.value);
        this.mangledCanonicalName = mangledName;
        this.profilingType = builder.getProfilingType();
        this.isDuckTyped = builder.isDuckTyped();
        this.validators = builder.getValidators();
    }

    public static MethodInfoBuilder builder() {
        return new MethodInfoBuilder();
    }

    public InvocationType getInvocationType() {
        return invocationType;
    }

    public Identifier getIdentifier() {
        return name;
    }

    @Override
    public String getName() {
        return name.value;
    }

    @Override
    public Loc getLoc() {
        return name.loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Modifiers getModifiers() {
        return modifiers;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    public Signature getSignature() {
        return signature;
    }

    public Signature getEmitSignature() {
        return emitSignature;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public boolean isStaticInitialization() {
        return isStaticInitialization;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    /**
     * Only the letter case may differ from the declared name, as the assert checks. The mangled
     * canonical name is recomputed from the new spelling with the same signature, so the two stay
     * in step.
     */
    public void setCanonicalName(String canonicalName) {
        assert canonicalName.equalsIgnoreCase(name.value);

        this.canonicalName = canonicalName;
        this.mangledCanonicalName = MethodNameMangler.getMangledName(this, canonicalName);
    }

    public MethodInfo getMethodInterface() {
        return methodInterface;
    }

    /**
     * Records the interface method this one overrides; a method may not point at itself.
     */
    public void setMethodInterface(MethodInfo methodInterface) {
        assert methodInterface != this;
        this.methodInterface = methodInterface;
    }

    public Generated getGenerated() {
        return generated;
    }

    /**
     * Any return type other than ApexTypeInfo.VOID counts as a value; constructors get VOID from
     * the builder.
     */
    public boolean hasReturnValue() {
        return !returnType.equals(ApexTypeInfo.VOID);
    }

    public AsmMethod.Builder getAsmMethodBuilder() {
        return AsmMethod.builder()
                        .invoke(invocationType)
                        .setDefiningType(getDefiningType())
                        .setFunction(getMangledName())
                        .setSignature(emitSignature);
    }

    public AsmMethod getAsmMethod() {
        return getAsmMethodBuilder().build();
    }

    public String getMangledName() {
        return mangledName;
    }

    public String getMangledCanonicalName() {
        return mangledCanonicalName;
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }

    /**
     * Turns the slashes in the byte code name into dots, then appends the method name and the
     * parameter types rendered by TypeInfo.TO_APEX_NAME, joined with ", ". For example, defining
     * type "p/Q" and method "run" with two parameters give "p.Q.run(A, B)", where A and B are
     * those rendered names.
     */
    public String getProfilingName() {
        return definingType.getByteCodeName().replace("/", ".") + "." + getName() + "(" + Joiner.on(", ").join(Lists
            .transform(parameterTypes, TypeInfo.TO_APEX_NAME)) + ")";
    }

    public ProfilingType getProfilingType() {
        return profilingType;
    }

    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }
}
