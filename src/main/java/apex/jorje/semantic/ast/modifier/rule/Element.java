/*
 * Names the declaration kinds that modifier rules tell apart.
 */
package apex.jorje.semantic.ast.modifier.rule;

/**
 * The kind of declaration a modifier is written on. Rules compare it against their allowed sets,
 * and its lower-case name fills the element slot of their messages.
 */
public enum Element {
    CLASS,
    INTERFACE,
    ENUM,
    METHOD,
    CONSTRUCTOR,
    FIELD,
    PARAMETER;

    @Override
    public String toString() {
        // Lower-cases the constant's name, so METHOD prints as method.
        return name().toLowerCase();
    }
}
