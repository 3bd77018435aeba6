/*
 * Bundles all validation for one modifier or annotation and runs it against a declaration's
 * Context. validate first flags a repeated use of the modifier, then runs the hard rules, then the
 * ordinary rules, then an optional ContextRule with separate checks for methods, fields and types.
 * Instances come only from Builder, and each rule set is replaced as a whole rather than extended.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class Rules {
    /**
     * Built with no rules, no context rule and a null modifier.
     */
    public static final Rules EMPTY = builder().build();
    private final ModifierOrAnnotationTypeInfo modifier;
    private final Set<Rule> rules;
    private final Set<Rule> hardRules;
    private final ContextRule contextRule;

    private Rules(Builder builder) {
        this.modifier = builder.modifier;
        this.rules = builder.rules;
        this.hardRules = builder.hardRules;
        this.contextRule = builder.contextRule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void validate(Context context) {
        if (context.getModifiers().getDuplicates().contains(modifier)) {
            context.getErrors().add(new SemanticException(
                    context.getModifiers(),
                    I18nSupport.getString("duplicate.modifier", modifier))
            );
        }

        // After each hard rule the whole error list is tested. Any error already present,
        // including the duplicate error above or one added before this call, ends validation and
        // skips the ordinary rules and the context rule.
        for (Rule rule : hardRules) {
            rule.validate(context, context.getModifiers(), modifier.toString());
            if (!context.getErrors().get().isEmpty()) {
                return;
            }
        }

        // Ordinary rules never stop early; all of them run and their errors accumulate.
        for (Rule rule : rules) {
            rule.validate(context, context.getModifiers(), modifier.toString());
        }

        if (contextRule != null) {
            context.accept(contextRule);
        }
    }

    public static class Builder {
        private Set<Rule> rules = Collections.emptySet();
        private Set<Rule> hardRules = Collections.emptySet();
        private ContextRule contextRule;
        private ModifierOrAnnotationTypeInfo modifier;

        private Builder() {
        }

        public Rules build() {
            return new Rules(this);
        }

        public Builder setContextRule(ContextRule contextRule) {
            this.contextRule = contextRule;
            return this;
        }

        /**
         * Each call replaces the earlier set instead of adding to it. The linked set keeps
         * argument order and drops repeats, and ImmutableSet.copyOf keeps that order, so rules run
         * in the order given.
         */
        public Builder addRules(Rule... rules) {
            this.rules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(rules)));
            return this;
        }

        /**
         * Follows the same replacement rule as addRules, for the rules whose errors can end
         * validation early.
         */
        public Builder addHardRules(Rule... rules) {
            this.hardRules = ImmutableSet.copyOf(Sets.newLinkedHashSet(Arrays.asList(rules)));
            return this;
        }

        public Builder setModifier(ModifierOrAnnotationTypeInfo modifier) {
            this.modifier = modifier;
            return this;
        }
    }
}
