package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import java.util.Map;

/**
 * A keyword modifier or an annotation, as carried by Modifiers.
 */
public interface ModifierOrAnnotationTypeInfo extends TypeInfo {
    <T> T accept(ModifierOrAnnotationVisitor<T> visitor);

    /**
     * Keyed by lower-cased property name; never null.
     */
    Map<String, AnnotationProperty> getProperties();

    /**
     * The checks on where this modifier may appear; never null.
     */
    Rules getRules();

    /**
     * Whether it is recorded in the emitted byte code.
     */
    boolean isByteCodeVisible();
}
