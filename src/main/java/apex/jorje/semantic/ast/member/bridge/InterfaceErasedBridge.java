/*
 * Bridges a method that implements a parameterized interface method whose erased form returns a
 * type argument. required accepts such a method only when the implementation's return type is not
 * Object. create then builds a bridge that uses the erased method's mangled name, an Object return
 * and the converted erased parameters. The bridge converts each argument to the implementation's
 * parameter type and calls the implementation's mangled canonical name. Three MethodInfo levels
 * are involved: the implementation, the parameterized interface method from getMethodInterface,
 * and the erased method from a second getMethodInterface call.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import org.objectweb.asm.Opcodes;

import java.util.List;

public class InterfaceErasedBridge implements Bridge {
    public static final InterfaceErasedBridge INSTANCE = new InterfaceErasedBridge();

    private InterfaceErasedBridge() {
    }

    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodImpl) {
        // The method interface is the interface method that this method implements.
        MethodInfo parameterizedMethodInterface = methodImpl.getMethodInterface();

        // A method that implements no interface method never gets this bridge.
        if (parameterizedMethodInterface == null) {
            return false;
        }

        // This is the erased version of the interface method.
        MethodInfo unparameterizedMethodInterface = parameterizedMethodInterface.getMethodInterface();

        // Needed when the erased method returns a type argument and the implementation doesn't return Object.
        boolean isParameterized = unparameterizedMethodInterface != null
                && unparameterizedMethodInterface.getReturnType().accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            // Only a return type that is itself an ArgumentTypeInfo counts; any other type falls
            // through to _default and yields false.
            @Override
            public Boolean visit(ArgumentTypeInfo type) {
                return true;
            }
        });

        // Example: an erased 'T get()' implemented as 'String get()' needs a bridge, while an
        // implementation already returning Object does not.
        return isParameterized && !methodImpl.getReturnType().equals(ApexTypeInfo.OBJECT);
    }

    /**
     * Expects required to have returned true, since both interface levels are dereferenced without
     * null checks.
     */
    @Override
    public Method create(final MethodInfo methodInfo) {
        // This is the parameterized method info. For example, the type parameters of T have been replaced with a user type.
        final MethodInfo parameterizedMethodInterface = methodInfo.getMethodInterface();
        // This is the erased version.
        MethodInfo unparameterizedMethodInterface = parameterizedMethodInterface.getMethodInterface();

        // Converted parameters of the erased interface method.
        final List<Parameter> reifiedParameters = ArgumentTypeInfoConverter.convertTypes(unparameterizedMethodInterface.getParameters());

        // STATIC is removed, so the bridge is an instance method even when it wraps a static
        // implementation.
        final Modifiers modifiers = methodInfo.getModifiers()
                .copy()
                .removeModifiers(new ModifierTypeInfo[]{ModifierTypeInfo.STATIC, ModifierTypeInfo.ABSTRACT})
                .addModifiers(ModifierTypeInfo.BRIDGE)
                .build();

        Statement root = new SimpleStatement(SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                // Non-static methods need 'this'.
                if (!methodInfo.getModifiers().has(ModifierTypeInfo.STATIC)) {
                    // When the implementation is static, this is not loaded. Arguments still start
                    // at slot 1 because the bridge itself is an instance method with this in slot
                    // 0.
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                }
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);
                    // Each argument arrives typed as the erased parameter and is converted to the
                    // implementation's parameter type before the call. Index i addresses both
                    // lists, so they are expected to have the same length.
                    TypeConversion.emit(Loc._SyntheticLoc(), emitter, reifiedParameters.get(i).getType(), methodInfo.getParameterTypes().get(i));
                }

                // Static implementations are called with INVOKESTATIC and all others with
                // INVOKESPECIAL on this defining type.
                int opcode = methodInfo.getModifiers().has(ModifierTypeInfo.STATIC)
                        ? Opcodes.INVOKESTATIC
                        : Opcodes.INVOKESPECIAL;

                // Always invoke the canonical method with mangled name and signature.
                AsmMethod bridge = AsmMethod.builder()
                        .setOpcode(opcode)
                        .setDefiningType(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build();

                emitter.emit(Loc._SyntheticLoc(), bridge);

                // No return conversion is emitted: the implementation's reference result is
                // returned as it is under the bridge's Object return type.
                emitter.emit(Loc._SyntheticLoc(), methodInfo.hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
            }
        };

        // The erased method's mangled name, the Object return and the reified parameters give the
        // bridge the erased interface method's shape.
        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(ApexTypeInfo.OBJECT)
                        .setName(unparameterizedMethodInterface.getMangledName())
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(reifiedParameters),
                root);
    }
}
