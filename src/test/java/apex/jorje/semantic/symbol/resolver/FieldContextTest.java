/*
 * Checks FieldContext's forward-reference rule. While a declaration is set, a reference counts as
 * illegal if it targets that same field or one that starts later in the source and has the same
 * static or instance kind. With no declaration set, nothing is illegal.
 */
package apex.jorje.semantic.symbol.resolver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;

import org.junit.Test;

public class FieldContextTest {
    /**
     * The name's location starts at startIndex, which is what fixes each field's place in source
     * order; only the static flag changes the modifiers.
     */
    private static FieldInfo field(String name, int startIndex, boolean isStatic) {
        Modifiers modifiers = isStatic
                ? Modifiers.builder().addModifiers(ModifierTypeInfo.STATIC).build()
                : Modifiers.builder().build();
        return StandardFieldInfo.builder()
                .setName(Identifier._Identifier(Loc._RealLoc(1, startIndex + 1, startIndex, startIndex + 1), name))
                .setType(ApexTypeInfo.INTEGER)
                .setModifiers(modifiers)
                .setDefiningType(ApexTypeInfo.STRING)
                .build();
    }

    @Test
    public void onlyLaterOrSelfOfTheSameKindIsIllegal() {
        FieldInfo a = field("a", 10, false);
        FieldInfo b = field("b", 20, false);
        FieldInfo c = field("c", 30, false);
        FieldInfo s = field("s", 40, true);
        FieldContext context = new FieldContext();

        // No declaration has been set yet, so even the last field is a legal reference.
        assertFalse(context.isIllegalForwardReference(c));

        context.setDeclaration(b);
        assertFalse(context.isIllegalForwardReference(a));
        // A reference to the field being declared is itself illegal.
        assertTrue(context.isIllegalForwardReference(b));
        assertTrue(context.isIllegalForwardReference(c));
        // s starts later than b, but it is static and b is not, so the kinds differ and the
        // reference is allowed.
        assertFalse(context.isIllegalForwardReference(s));
        context.clearDeclaration();

        // After clearDeclaration the rule no longer applies.
        assertFalse(context.isIllegalForwardReference(c));
    }
}
