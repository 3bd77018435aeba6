/*
 * Visitor over Context kinds: each Context's accept calls the overload matching its own class.
 */
package apex.jorje.semantic.ast.modifier.rule;

/**
 * The checks of one modifier that need the declaration itself, such as its parameter or field
 * types. Parameters and locals have no overload; their contexts dispatch nothing.
 */
public interface ContextRule {
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
