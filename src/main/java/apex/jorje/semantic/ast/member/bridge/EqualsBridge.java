/*
 * Generates a public bridge method named exactly equals, with a primitive boolean result and one
 * Object parameter. It does so for any Apex method named equals in any letter case that takes
 * Object and returns Boolean. The bridge body passes this and its argument to
 * ObjectMethods.equalsBridge, then unboxes the Boolean result for return.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.ParameterFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.PrimitiveTypeInfo;
import org.objectweb.asm.Opcodes;

public class EqualsBridge implements Bridge {
    private static final Modifiers MODIFIERS = Modifiers.builder()
            .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.PUBLIC, ModifierTypeInfo.BRIDGE)
            .build();

    public static final String EQUALS = "equals";
    public static final EqualsBridge INSTANCE = new EqualsBridge();

    private EqualsBridge() {
    }

    /**
     * All four conditions must hold. The name must match 'equals' ignoring case, so 'EQUALS'
     * qualifies. The return type must be the boxed Boolean, and there must be exactly one
     * parameter, of type Object.
     */
    @Override
    public boolean required(SymbolResolver symbols, MethodInfo methodInfo) {
        return methodInfo.getName().equalsIgnoreCase(EQUALS)
                && methodInfo.getReturnType().equals(ApexTypeInfo.BOOLEAN)
                && methodInfo.getParameterTypes().size() == 1
                && methodInfo.getParameterTypes().get(0).equals(ApexTypeInfo.OBJECT);
    }

    @Override
    public Method create(final MethodInfo methodInfo) {
        Statement root = new SimpleStatement() {
            @Override
            public void emit(Emitter emitter) {
                // Slot 0 holds this and slot 1 the single argument; both are loaded before the
                // call so it receives them in that order.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.equalsBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                // The call leaves a Boolean object on the stack; booleanValue turns it into the
                // primitive that IRETURN needs for the declared boolean return.
                emitter.emit(Loc._SyntheticLoc(), BooleanMethods.booleanValue());
                emitter.emit(Loc._SyntheticLoc(), Opcodes.IRETURN);
            }
        };

        // The bridge takes the constant name rather than the Apex method's own spelling, so
        // 'Equals' in source still yields a bridge named equals.
        return MethodFactory.create(
                MethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(PrimitiveTypeInfo.BOOLEAN)
                        .setName(EQUALS)
                        .setModifiers(MODIFIERS)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(ParameterFactory.create("object", ApexTypeInfo.OBJECT)),
                root);
    }
}
