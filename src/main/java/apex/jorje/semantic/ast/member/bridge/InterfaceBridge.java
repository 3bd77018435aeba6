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
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Bridge methods are generated for a class that implements an interface where the generated class
 * method definition doesn't exactly match the interface method definition.
 */
public class InterfaceBridge implements Bridge {
    public static final InterfaceBridge INSTANCE = new InterfaceBridge();

    private InterfaceBridge() {
    }

    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodImpl) {
        // The method interface is the interface method that this method implements.
        MethodInfo methodInterface = methodImpl.getMethodInterface();

        // This is false when the method implements no interface method. Otherwise any one of the
        // differences listed below is enough to require a bridge.
        return methodInterface != null
                && (
                GenericTypeInfoUtil.isUserGenericInterface(methodInterface.getDefiningType())

                        // If the return type differs then we need a bridge method. Use the Distance
                        // class to determine the type change.
                        || Distance.get().getDistance(symbols, methodInterface.getReturnType(), methodImpl.getReturnType()) != 0

                        // If the signatures differ we need a bridge method.
                        || !methodImpl.getSignature().equals(methodInterface.getSignature())

                        // Static implementations get a bridge.
                        || methodImpl.getModifiers().has(ModifierTypeInfo.STATIC)

                        // If the names differ we need a bridge method.
                        || !methodImpl.getName().equals(methodInterface.getName()));
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        final MethodInfo methodInterface = methodInfo.getMethodInterface();
        final boolean isUserGenericInterface = GenericTypeInfoUtil.isUserGenericInterface(methodInterface.getDefiningType());

        // For a user generic interface, use the generic interface mangled name.
        String name = isUserGenericInterface
                ? MethodNameMangler.getGenericInterfaceMangled(methodInterface.getDefiningType(), methodInterface.getName())
                : methodInterface.getMangledName();

        // If it is a user generic interface and the method we are wrapping returns something,
        // change the return from the interface to Object.
        TypeInfo returnType = isUserGenericInterface && methodInfo.hasReturnValue()
                ? ApexTypeInfo.OBJECT
                : methodInterface.getReturnType();

        // If the interface method itself implements an interface method, match that method's
        // converted parameters instead of the interface method's own parameters.
        List<Parameter> parameters = methodInterface.getMethodInterface() != null
                ? ArgumentTypeInfoConverter.convertTypes(methodInterface.getMethodInterface().getParameters())
                : methodInterface.getParameters();

        // STATIC and ABSTRACT are removed even when the implementation is static, so the bridge is
        // always an instance method with a body. That matches the instance interface method it
        // stands in for.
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
                    // For a static implementation this is not pushed. The bridge itself is still
                    // an instance method, so its arguments still start at slot 1.
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                }
                // The loop runs over the implementation's parameter count and indexes the bridge's
                // parameters with the same i. So the bridge list must be at least as long as the
                // implementation's. Each argument is converted between the two declared types.
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);
                    TypeConversion.emit(Loc._SyntheticLoc(), emitter, parameters.get(i).getType(), methodInfo.getParameterTypes().get(i));
                }

                // A static implementation is reached with INVOKESTATIC. Otherwise INVOKESPECIAL
                // calls the defining type's canonical method without virtual dispatch.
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

                // Reconciles the implementation's return value with the bridge's declared return
                // type, which is Object for a user generic interface.
                TypeConversion.emit(Loc._SyntheticLoc(), emitter, methodInfo.getReturnType(), returnType);

                // A void implementation ends with RETURN. Every other return leaves through
                // ARETURN, so the converted value must be a reference.
                emitter.emit(Loc._SyntheticLoc(), methodInfo.hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
            }
        };

        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(returnType)
                        .setName(name)
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(parameters),
                root);
    }
}
