/*
 * Generates a public bridge method named exactly hashCode with a primitive int result. It does so
 * for any parameterless Apex method named hashCode in any letter case that returns Integer. The
 * body loads this, calls through ObjectMethods.hashCodeBridge and unboxes the Integer result for
 * return.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;
import org.objectweb.asm.Opcodes;

public class HashCodeBridge implements Bridge {
    private static final Modifiers MODIFIERS = Modifiers.builder()
            .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PUBLIC, ModifierTypeInfo.BRIDGE)
            .build();

    public static final String HASH_CODE = "hashCode";
    public static final HashCodeBridge INSTANCE = new HashCodeBridge();

    private HashCodeBridge() {
    }

    /**
     * The name must match ignoring case, the return type must be the boxed Integer and the
     * parameter list must be empty. A hashCode with any parameter gets no bridge.
     */
    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        return methodInfo.getName().equalsIgnoreCase(HASH_CODE)
                && methodInfo.getReturnType().equals(ApexTypeInfo.INTEGER)
                && methodInfo.getParameterTypes().isEmpty();
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // Only this is loaded, in slot 0, since the bridge takes no arguments.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.hashCodeBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                // Unboxes the Integer left by the call so that IRETURN returns the primitive int
                // the bridge declares.
                emitter.emit(Loc._SyntheticLoc(), IntegerMethods.intValue());
                emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
            }
        };

        // No parameters are set, matching the empty list that required demands.
        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(PrimitiveTypeInfo.INTEGER)
                        .setName(HASH_CODE)
                        .setModifiers(MODIFIERS)
                        .setGenerated(Generated.BRIDGE),
                root);
    }
}
