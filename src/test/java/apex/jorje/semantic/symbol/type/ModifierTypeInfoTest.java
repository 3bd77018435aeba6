package apex.jorje.semantic.symbol.type;

import static org.junit.Assert.assertEquals;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import org.junit.Test;

public class ModifierTypeInfoTest {
    /**
     * Runs every modifier's rules on a method of a built-in (global, not virtual) type and counts
     * the errors, as MemberVisitor does.
     */
    private static int errors(ModifierTypeInfo... modifiers) {
        ModifiersBuilder builder = Modifiers.builder();
        Modifiers methodModifiers = builder.addModifiers(modifiers).build();
        MethodInfo method = MethodInfo.builder()
                .setDefiningType(ApexTypeInfo.STRING)
                .setName("m")
                .setReturnType(ApexTypeInfo.VOID)
                .setModifiers(methodModifiers)
                .setGenerated(Generated.USER)
                .build();
        ErrorCollector errors = ErrorCollector.create();
        MethodContext context = new MethodContext(null, errors, method);
        for (ModifierOrAnnotationTypeInfo modifier : methodModifiers.all()) {
            modifier.getRules().validate(context);
        }
        return errors.get().size();
    }

    @Test
    public void methodRules() {
        assertEquals(0, errors(ModifierTypeInfo.GLOBAL, ModifierTypeInfo.STATIC,
                ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfo.BRIDGE));
        assertEquals(1, errors(ModifierTypeInfo.STATIC, ModifierTypeInfo.VIRTUAL));
        assertEquals(1, errors(ModifierTypeInfo.FINAL));
        // A new protected method needs a virtual or abstract defining type, unless it overrides.
        assertEquals(1, errors(ModifierTypeInfo.PROTECTED));
        assertEquals(0, errors(ModifierTypeInfo.PROTECTED, ModifierTypeInfo.OVERRIDE));
        assertEquals(1, errors(ModifierTypeInfo.TEST_METHOD));
    }
}
