/*
 * Turns a built-in method's MethodInfo into an AsmMethod call descriptor and emits it. Non-static
 * methods on the types in MAPPED_TYPES are rewritten as static calls: the defining type is
 * prepended to the parameter list as the receiver, and the opcode becomes INVOKESTATIC. Any
 * SObject-based parameter or return type collapses to the generic SObject type. The one listed ID
 * method returns the internal object type instead. After the call, emit converts between the
 * descriptor's return type and the method's declared return type, so the value left on the stack
 * has the type callers expect.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.objectweb.asm.Opcodes;

import java.util.Set;

/**
 * Maps calls to built-in methods onto their bytecode invocations. Instance methods of the mapped types are called
 * statically with the receiver as the first argument.
 */
class BuiltInMethodMapper {
    /**
     * Names are stored lower-case and matched against the lower-cased method name, so the match
     * ignores case.
     */
    private static final Set<String> ID_METHOD_NAMES = ImmutableSet.<String>builder()
        .add("getsobjecttype")
        .build();

    /**
     * Only non-static methods whose defining type is one of these twelve value types get the
     * receiver-as-first-argument rewrite; methods on any other type keep a virtual call.
     */
    private static final Set<TypeInfo> MAPPED_TYPES = ImmutableSet.<TypeInfo>builder()
        .add(ApexTypeInfo.BLOB)
        .add(ApexTypeInfo.BOOLEAN)
        .add(ApexTypeInfo.CURRENCY)
        .add(ApexTypeInfo.DATE)
        .add(ApexTypeInfo.DATE_TIME)
        .add(ApexTypeInfo.DECIMAL)
        .add(ApexTypeInfo.DOUBLE)
        .add(ApexTypeInfo.ID)
        .add(ApexTypeInfo.INTEGER)
        .add(ApexTypeInfo.LONG)
        .add(ApexTypeInfo.STRING)
        .add(ApexTypeInfo.TIME)
        .build();

    /**
     * Builds the call signature in three steps: the receiver type first (mapped instance methods
     * only), then each declared parameter, then the return type. For example, a non-static String
     * method with one String parameter ends up with parameters (String, String), where the first
     * is the receiver.
     */
    Signature convertSignature(MethodInfo method) {
        ImmutableList.Builder<TypeInfo> parameters = ImmutableList.builder();
        if (convert(method)) {
            parameters.add(method.getDefiningType());
        }

        for (TypeInfo type : method.getParameterTypes()) {
            // Every SObject-based parameter type is widened to the generic SObject, so a single
            // descriptor serves all concrete SObject types.
            parameters.add(mapToGenericSObject(type));
        }

        // The listed ID method is described as returning the internal object type, not its
        // declared type; emit converts the value back afterwards.
        TypeInfo returnType = isUseValueTypeMethod(method) ? InternalTypeInfo.APEX_OBJECT : mapToGenericSObject(method.getReturnType());

        return SignatureFactory.create(method.getName(), returnType, parameters.build());
    }

    TypeInfo mapToGenericSObject(TypeInfo type) {
        // Any type whose basic type is SOBJECT maps to ApexTypeInfo.SOBJECT; every other type
        // passes through unchanged.
        return type.getBasicType() == BasicType.SOBJECT ? ApexTypeInfo.SOBJECT : type;
    }

    boolean isUseValueTypeMethod(MethodInfo method) {
        return method.getDefiningType().getBasicType() == BasicType.ID &&
            ID_METHOD_NAMES.contains(method.getName().toLowerCase());
    }

    int convertInvocation(MethodInfo method) {
        // Methods that are already static, and mapped instance methods, both use INVOKESTATIC;
        // everything else is INVOKEVIRTUAL. This must agree with convert, or the receiver added to
        // the signature would not match the opcode.
        return method.getModifiers().has(ModifierTypeInfo.STATIC) || convert(method) ? Opcodes.INVOKESTATIC : Opcodes.INVOKEVIRTUAL;
    }

    private boolean convert(MethodInfo method) {
        // Static methods are excluded because they have no receiver to pass as a first argument.
        return !method.getModifiers().has(ModifierTypeInfo.STATIC) && MAPPED_TYPES.contains(method.getDefiningType());
    }

    AsmMethod createAsmMethod(MethodInfo method) {
        // Signature and opcode both call convert, so the two stay consistent for a given method.
        return AsmMethod.builder()
            .setDefiningType(method.getDefiningType())
            .setFunction(method.getName())
            .setSignature(convertSignature(method))
            .setOpcode(convertInvocation(method))
            .build();
    }

    public void emit(Loc loc, Emitter emitter, MethodInfo method) {
        AsmMethod asmMethod = createAsmMethod(method);
        emitter.emit(loc, asmMethod);

        // The emitted descriptor can return a wider type (generic SObject or the internal object
        // type) than the declared one. This conversion reconciles the two so the stack holds the
        // method's declared return type.
        TypeConversion.emit(loc, emitter, method.getReturnType(), asmMethod.signature.getReturnType());
    }
}
