/*
 * Exercises the Modifiers builder and the Modifiers it builds: how a repeated keyword is tracked
 * as a duplicate across builds, copies and removals, and how annotations written in the AST become
 * queryable modifiers only after a traversal with a MemberVisitor. Both tests depend on call
 * order, since duplicates follow the sequence of add and remove calls on one builder, and
 * annotation lookups give different answers before and after traverse.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AnnotationKeyValue;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Modifier;
import apex.jorje.semantic.ast.visitor.MemberVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

import com.google.common.collect.ImmutableList;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModifiersTest {
    /**
     * One synthetic location serves every AST node here, as no assertion in this class looks at
     * positions.
     */
    private static final Loc LOC = Loc._SyntheticLoc();

    @Test
    public void reAddingCountsAsDuplicateAndRemovingClearsIt() {
        // Passing the same keyword twice in one call is what makes it a duplicate; the builder is
        // kept so the later calls act on its accumulated state.
        ModifiersBuilder builder = Modifiers.builder().addModifiers(ModifierTypeInfo.STATIC, ModifierTypeInfo.STATIC);
        Modifiers twice = builder.build();
        assertTrue(twice.getDuplicates().contains(ModifierTypeInfo.STATIC));
        // copies keep the duplicate, so each declarator of "static static Integer a, b" reports it
        assertTrue(twice.copy().build().getDuplicates().contains(ModifierTypeInfo.STATIC));

        // the anonymous-block idiom: remove, then add back, leaves exactly one and no duplicate
        Modifiers once = builder.removeModifiers(ModifierTypeInfo.STATIC).addModifiers(ModifierTypeInfo.STATIC).build();
        assertTrue(once.has(ModifierTypeInfo.STATIC));
        assertTrue(once.getDuplicates().isEmpty());
        // build took a snapshot: the first instance is unchanged by later builder calls
        assertTrue(twice.getDuplicates().contains(ModifierTypeInfo.STATIC));
    }

    @Test
    public void annotationsCountOnlyOnceResolvedAndSupplyDefaults() {
        Modifiers modifiers = Modifiers.builder()
                .addAstModifiers(ImmutableList.of(
                        Modifier._PublicModifier(LOC),
                        Modifier._Annotation(LOC, Identifier._Identifier(LOC, "IsTest"), ImmutableList.of(
                                AnnotationKeyValue._AnnotationKeyValue(Identifier._Identifier(LOC, "SEEALLDATA"),
                                        Literal._TrueLiteral(LOC)))),
                        Modifier._Annotation(LOC, Identifier._Identifier(LOC, "future"),
                                Collections.<AnnotationKeyValue>emptyList())))
                .build();
        assertTrue(modifiers.has(ModifierTypeInfo.PUBLIC));
        // Before traversal the annotations are still only AST nodes, so IS_TEST is absent even
        // though PUBLIC, a plain keyword, is already present.
        assertFalse(modifiers.has(StandardAnnotationTypeInfo.IS_TEST));

        // This traversal resolves the annotations; the second argument is passed as null here.
        modifiers.traverse(new MemberVisitor(), null);

        assertTrue(modifiers.isTest());
        // Three entries now: public, @IsTest and @future.
        assertEquals(3, modifiers.all().size());
        // The key was written as SEEALLDATA, yet a lookup by seeAllData finds it, so parameter
        // lookup matches regardless of case.
        assertTrue(modifiers.get(StandardAnnotationTypeInfo.IS_TEST).getParameter("seeAllData").getBooleanValue());
        // onInstall is not written: its default, false
        assertFalse(modifiers.get(StandardAnnotationTypeInfo.IS_TEST).getParameter("onInstall").getBooleanValue());
        // @future was written with no parameters, so delay reports its default of 0.
        assertEquals(0, modifiers.get(StandardAnnotationTypeInfo.FUTURE).getParameter("delay").getValue());
        // a copy made after resolution is resolved too
        assertTrue(modifiers.copy().build().has(StandardAnnotationTypeInfo.FUTURE));
    }
}
