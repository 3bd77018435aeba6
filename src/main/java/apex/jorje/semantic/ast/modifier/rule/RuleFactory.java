/*
 * Static factory for every Rule variant, so rule tables can be written as nested calls such as
 * elementSpecific(requiredModifiers(...), ...). Varargs become sets, and wrappers take the rule
 * they guard as their first argument. The class holds no state and its private constructor
 * prevents instances.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

import com.google.common.collect.Sets;

public class RuleFactory {
    private RuleFactory() {
    }

    /**
     * Sets.newHashSet drops repeated arguments and does not keep their order, so rules that report
     * one error per modifier emit them in hash order.
     */
    public static Rule requiredModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.RequiredModifiersRule(Sets.newHashSet(modifiers));
    }

    public static Rule disallowedModifiers(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.DisallowedModifiersRule(Sets.newHashSet(modifiers));
    }

    public static Rule requiredAnyModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.RequiredAnyModifierRule(Sets.newHashSet(modifiers));
    }

    public static Rule redundantModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.RedundantModifierRule(Sets.newHashSet(modifiers));
    }

    public static Rule equivalentModifier(ModifierOrAnnotationTypeInfo... modifiers) {
        return new Rule.EquivalentModifierRule(Sets.newHashSet(modifiers));
    }

    /**
     * This only gates the inner rule; allowedElements is the variant that reports an element
     * outside the list.
     */
    public static Rule elementSpecific(Rule rule, Element... allowedElements) {
        return new Rule.ElementSpecificRule(rule, Sets.newHashSet(allowedElements));
    }

    public static Rule unitTypeSpecific(Rule rule, UnitType... unitTypes) {
        return new Rule.UnitTypeSpecificRule(rule, Sets.newHashSet(unitTypes));
    }

    public static Rule versioned(Rule rule, Version minVersion, Version maxVersion) {
        return new Rule.VersionedRule(rule, minVersion, maxVersion);
    }

    /**
     * Builds a versioned rule whose upper bound is Version.NOT_SPECIFIED; how that bound is read
     * is decided by Version.isBetween.
     */
    public static Rule minVersioned(Rule rule, Version minVersion) {
        return versioned(rule, minVersion, Version.NOT_SPECIFIED);
    }

    public static Rule minVersion(Version minVersion) {
        return new Rule.MinVersionRule(minVersion);
    }

    public static Rule definingType(Rule rule) {
        return new Rule.DefiningTypeRule(rule);
    }

    public static Rule definingTypeCondition(Rule rule, ModifierOrAnnotationTypeInfo modifier) {
        return new Rule.DefiningTypeConditionRule(rule, modifier);
    }

    public static Rule requiredDefiningType(UnitType... unitTypes) {
        return new Rule.RequiredDefiningTypeRule(Sets.newHashSet(unitTypes));
    }

    public static Rule allowedElements(Element... elements) {
        return new Rule.AllowedElementsRule(Sets.newHashSet(elements));
    }

    public static Rule internalVisible() {
        return new Rule.InternalVisibleRule();
    }

    public static Rule requiredTopLevel() {
        return new Rule.RequiredTopLevelRule();
    }

    public static Rule enclosingType(Rule rule) {
        return new Rule.EnclosingTypeRule(rule);
    }

    public static Rule enclosingUnitTypeSpecific(Rule rule, UnitType... unitTypes) {
        return new Rule.EnclosingUnitTypeSpecificRule(rule, Sets.newHashSet(unitTypes));
    }

    public static Rule noNewProtectedMethod() {
        return new Rule.NoNewProtectedMethodRule();
    }
}
