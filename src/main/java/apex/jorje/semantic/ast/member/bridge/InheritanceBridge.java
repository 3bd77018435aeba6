/*
 * Detects a method whose local name differs from its canonical name. For such a method it builds
 * an instance method under the mangled local name whose body forwards all arguments to the mangled
 * canonical name. The bridge keeps the original's return type, parameters and modifiers, except
 * that ABSTRACT is removed and BRIDGE is added.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import org.objectweb.asm.Opcodes;

/**
 * Bridge method under the local name of an inherited method that calls the method
 * by its canonical name.
 */
public class InheritanceBridge implements Bridge {
    public static final InheritanceBridge INSTANCE = new InheritanceBridge();

    private InheritanceBridge() {
    }

    /**
     * The comparison is exact, so names that differ only in letter case still require a bridge.
     */
    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        String canonicalName = methodInfo.getCanonicalName();
        String localName = methodInfo.getName();

        // The canonical name is used to call this method.  However, if the local name is different we need a bridge method.
        return !canonicalName.equals(localName);
    }

    @Override
    public Method create(final MethodInfo methodInfo) {

        // ABSTRACT is dropped because the bridge always has a body.
        Modifiers modifiers = methodInfo.getModifiers()
                .copy()
                .removeModifiers(ModifierTypeInfo.ABSTRACT)
                .addModifiers(ModifierTypeInfo.BRIDGE)
                .build();

        Statement root = new SimpleStatement(SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                // This bridge is an instance method, so we will need 'this'.
                assert !modifiers.has(ModifierTypeInfo.STATIC);
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                // Every parameter is loaded with ALOAD, one slot each, starting at slot 1 right
                // after this in slot 0. With two parameters the loaded slots are 0, 1 and 2.
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, i + 1);
                }

                // Now we call the actual method.
                AsmMethod bridge = AsmMethod.builder()
                        .invokeSpecial()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build();
                // invokeSpecial binds the call to this defining type's own canonical method
                // instead of dispatching virtually.
                emitter.emit(Loc._SyntheticLoc(), bridge);

                // The return opcode depends on the method on top of the emitter's method stack:
                // ARETURN when it returns a value, RETURN otherwise.
                MethodStack.MethodContext method = emitter.getMethodStack().peek();
                emitter.emit(Loc._SyntheticLoc(), method.getMethodInfo().hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);

            }
        };

        // Named with the mangled local name, so calls made under the local name reach the bridge.
        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(methodInfo.getReturnType())
                        .setName(methodInfo.getMangledName())
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(methodInfo.getParameters()),
                root);
    }
}
