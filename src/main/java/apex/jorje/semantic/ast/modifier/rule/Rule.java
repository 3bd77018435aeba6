/*
 * Defines modifier checks as small composable rules that share one validate signature: the
 * context, the modifier set to inspect, and a name used only in error text. Leaf rules inspect
 * that set, the declaration or the source version and append a SemanticException to the context's
 * error list instead of throwing. Wrapper rules decide whether their inner rule runs at all, and
 * they may hand it a different context (the enclosing type), a different modifier set (the
 * defining type's) or a rewritten name. Because every rule shares the caller's error list, nested
 * rules add their errors to the same list.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * The modifiers argument is what a rule checks, and it can differ from context.getModifiers() when
 * a wrapper swaps it. modifierName only feeds error messages.
 */
public interface Rule {
    void validate(Context context, Modifiers modifiers, String modifierName);

    /**
     * With no defining type nothing is checked; otherwise a type that is not top level gets one
     * error, placed at the context's own modifiers rather than the argument.
     */
    class RequiredTopLevelRule implements Rule {
        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getDefiningType() != null && !TypeInfoUtil.isTopLevel(context.getDefiningType()))
                context.getErrors().add(new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getString("must.be.top.level.type", modifierName, context.getElement())
                ));
        }
    }

    /**
     * Re-runs the inner rule as if on the enclosing type. A new TypeContext makes the enclosing
     * type the defining type, its modifiers become the checked set, and the name becomes an
     * enclosing-type message built from the original name and element. Declarations with no
     * defining type, or whose defining type has no enclosing type, are skipped.
     */
    class EnclosingTypeRule implements Rule {
        private final Rule rule;

        EnclosingTypeRule(Rule rule) {
            this.rule = rule;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getDefiningType() == null) {
                return;
            }

            if (context.getDefiningType().getEnclosingType() == null) {
                return;
            }

            // Passing context.getErrors() into the new context means the inner rule's errors land
            // in the caller's list.
            Context outerContext = new TypeContext(
                    context.getSource(), context.getErrors(), context.getDefiningType().getEnclosingType()
            );
            rule.validate(
                    outerContext,
                    outerContext.getModifiers(),
                    I18nSupport.getString("enclosing.type.for", modifierName, context.getElement())
            );
        }
    }

    /**
     * Works like EnclosingTypeRule, but only when the enclosing type's unit type is listed. The
     * inner rule's name is built from the joined unit types alone, so the original modifierName
     * does not appear in its messages.
     */
    class EnclosingUnitTypeSpecificRule implements Rule {
        private final Rule rule;
        private final Set<UnitType> types;

        EnclosingUnitTypeSpecificRule(Rule rule, Set<UnitType> types) {
            this.rule = rule;
            this.types = types;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getDefiningType() == null) {
                return;
            }

            if (context.getDefiningType().getEnclosingType() == null) {
                return;
            }

            if (!types.contains(context.getDefiningType().getEnclosingType().getUnitType())) {
                return;
            }

            Context enclosingContext = new TypeContext(
                    context.getSource(), context.getErrors(), context.getDefiningType().getEnclosingType()
            );

            // The types are joined with commas in the set's iteration order; sets made by
            // RuleFactory are HashSets, so that order need not match the order the types were
            // given.
            rule.validate(enclosingContext, enclosingContext.getModifiers(),
                    I18nSupport.getString("enclosing.type", Joiner.on(",").join(types))
            );
        }
    }

    /**
     * Reports an error when the defining type's unit type is not in types; no defining type means
     * no check. The location comes from the modifiers argument, not from the context.
     */
    class RequiredDefiningTypeRule implements Rule {
        private final Set<UnitType> types;

        RequiredDefiningTypeRule(Set<UnitType> types) {
            this.types = types;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getDefiningType() == null) {
                return;
            }

            if (!types.contains(context.getDefiningType().getUnitType())) {
                context.getErrors().add(new SemanticException(
                        modifiers.getLoc(),
                        I18nSupport.getString("modifier.illegal.defining.type", modifierName, context.getDefiningType().getUnitType())
                ));
            }
        }
    }

    /**
     * this.modifiers is the required set, while the parameter of the same name is the set being
     * checked. Each missing required modifier gives its own error, so two missing modifiers give
     * two errors.
     */
    class RequiredModifiersRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RequiredModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.none(modifier)) {
                    context.getErrors().add(new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getString("modifier.requires", modifierName, context.getElement(), modifier)
                    ));
                }
            }
        }
    }

    /**
     * Passes when the defining type is virtual or abstract, or the declaration itself carries
     * override; otherwise it reports one error at the declaration's modifiers. It reads
     * context.getModifiers() and ignores both the modifiers argument and modifierName.
     */
    class NoNewProtectedMethodRule implements Rule {
        public void validate(Context context, Modifiers modifiers, String modifierName) {
            // Only methods and constructors are expected here; with Java assertions disabled this
            // line checks nothing.
            assert context.getElement() == Element.METHOD || context.getElement() == Element.CONSTRUCTOR;
            if (!context.getDefiningType().getModifiers().none(ModifierTypeInfo.VIRTUAL)
                    || !context.getDefiningType().getModifiers().none(ModifierTypeInfo.ABSTRACT)
                    || context.getModifiers().has(ModifierTypeInfo.OVERRIDE)) {
                return;
            }

            context.getErrors().add(new SemanticException(
                    context.getModifiers().getLoc(),
                    I18nSupport.getString("invalid.new.protected.method")
            ));
        }
    }

    /**
     * Each listed modifier found in the checked set gives one error whose message names the
     * element and that modifier.
     */
    class RedundantModifierRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        RedundantModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.has(modifier)) {
                    context.getErrors().add(new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getString("modifier.is.by.default", context.getElement(), modifier)
                    ));
                }
            }
        }
    }

    /**
     * Passes when at least one listed modifier is on the context's own modifiers; the modifiers
     * argument is not consulted. With an empty list the intersection is always empty, so the error
     * is always reported.
     */
    class RequiredAnyModifierRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;
        private final String value;

        public RequiredAnyModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            // The list of options for the message is joined once here, with comma and space, in
            // the set's iteration order.
            this.value = Joiner.on(", ").join(modifiers);
            this.modifiers = modifiers;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (Sets.intersection(this.modifiers, context.getModifiers().all()).isEmpty()) {
                context.getErrors().add(new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getString("modifier.requires.at.least", modifierName, context.getElement(), value)
                ));
            }
        }
    }

    /**
     * An empty set means every element is allowed; otherwise an element outside the set gets one
     * error.
     */
    class AllowedElementsRule implements Rule {
        private final Set<Element> elements;

        AllowedElementsRule(Set<Element> elements) {
            this.elements = elements;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (!elements.isEmpty() && !elements.contains(context.getElement())) {
                context.getErrors().add(new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getString("modifier.is.not.allowed", modifierName, context.getElement())
                ));
            }
        }
    }

    /**
     * Runs the inner rule only when the defining type carries modifier. The context and modifiers
     * are passed on unchanged, but the name is replaced by a message naming that condition, so the
     * resulting errors explain why the check applied.
     */
    class DefiningTypeConditionRule implements Rule {
        private final Rule rule;
        private final ModifierOrAnnotationTypeInfo modifier;

        DefiningTypeConditionRule(Rule rule, ModifierOrAnnotationTypeInfo modifier) {
            this.rule = rule;
            this.modifier = modifier;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getDefiningType() == null) {
                return;
            }

            if (!context.getDefiningType().getModifiers().has(modifier)) {
                return;
            }

            rule.validate(context, modifiers, I18nSupport.getString("defining.type.requires", modifier, modifierName));
        }
    }

    /**
     * Checks the defining type's modifiers instead of the declaration's. For example, wrapping a
     * required-modifiers rule makes it demand that modifier on the type. The context is unchanged,
     * so locations taken from context.getModifiers() still point at the declaration.
     */
    class DefiningTypeRule implements Rule {
        private final Rule rule;

        DefiningTypeRule(Rule rule) {
            this.rule = rule;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getDefiningType() == null) {
                return;
            }

            rule.validate(
                    context,
                    context.getDefiningType().getModifiers(),
                    I18nSupport.getString("modifier.illegal.defining.type.for", modifierName)
            );
        }
    }

    /**
     * Each forbidden modifier present in the checked set gives one error naming the modifier under
     * validation, the element and the forbidden modifier.
     */
    class DisallowedModifiersRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        DisallowedModifiersRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.has(modifier)) {
                    context.getErrors().add(new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getString("modifier.cannot.be", modifierName, context.getElement(), modifier)
                    ));
                }
            }
        }
    }

    /**
     * A gate whose empty set means the reverse of AllowedElementsRule: with no elements the inner
     * rule never runs, and no error is ever reported by the gate itself.
     */
    class ElementSpecificRule implements Rule {
        private final Rule rule;
        private final Set<Element> elements;

        ElementSpecificRule(Rule rule, Set<Element> allowedElements) {
            this.elements = allowedElements;
            this.rule = rule;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (elements.contains(context.getElement())) {
                rule.validate(context, modifiers, modifierName);
            }
        }
    }

    /**
     * Runs the same loop as RedundantModifierRule, but the message receives modifierName where
     * that rule passes the element.
     */
    class EquivalentModifierRule implements Rule {
        private final Set<ModifierOrAnnotationTypeInfo> modifiers;

        EquivalentModifierRule(Set<ModifierOrAnnotationTypeInfo> modifiers) {
            this.modifiers = modifiers;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            for (ModifierOrAnnotationTypeInfo modifier : this.modifiers) {
                if (modifiers.has(modifier)) {
                    context.getErrors().add(new SemanticException(
                            context.getModifiers(),
                            I18nSupport.getString("modifier.is.by.default", modifierName, modifier)
                    ));
                }
            }
        }
    }

    /**
     * Reports an error whenever the source's isTrusted() returns false, regardless of the
     * modifiers present.
     */
    class InternalVisibleRule implements Rule {
        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (!context.getSource().isTrusted()) {
                context.getErrors().add(new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getString("modifier.is.internal", modifierName)
                ));
            }
        }
    }

    /**
     * Passes the call through unchanged only when a defining type exists and its unit type is
     * listed.
     */
    class UnitTypeSpecificRule implements Rule {
        private final Rule rule;
        private final Set<UnitType> unitTypes;

        UnitTypeSpecificRule(Rule rule, Set<UnitType> unitTypes) {
            this.unitTypes = unitTypes;
            this.rule = rule;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getDefiningType() == null) {
                return;
            }

            if (unitTypes.contains(context.getDefiningType().getUnitType())) {
                rule.validate(context, modifiers, modifierName);
            }
        }
    }

    /**
     * The inner rule runs only when the source version isBetween the two bounds; outside that
     * range this wrapper reports nothing.
     */
    class VersionedRule implements Rule {
        private final Version minVersion;
        private final Version maxVersion;
        private final Rule rule;

        VersionedRule(Rule rule, Version minVersion, Version maxVersion) {
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
            this.rule = rule;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            if (context.getSource().getVersion().isBetween(minVersion, maxVersion)) {
                rule.validate(context, modifiers, modifierName);
            }
        }
    }

    /**
     * Unlike a VersionedRule, which silently skips below its range, this reports an error itself
     * when the source version is lower than minVersion.
     */
    class MinVersionRule implements Rule {
        private final Version minVersion;

        MinVersionRule(Version minVersion) {
            this.minVersion = minVersion;
        }

        public void validate(Context context, Modifiers modifiers, String modifierName) {
            Version current = context.getSource().getVersion();

            if (!current.isGreaterThanOrEqual(minVersion)) {
                context.getErrors().add(new SemanticException(
                        context.getModifiers(),
                        I18nSupport.getString("modifier.min.version", modifierName, context.getElement(), minVersion)
                ));
            }
        }
    }
}
