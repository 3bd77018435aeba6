/*
 * Three-valued tag with no behaviour: NONE, TYPE_REF and OBJECT.
 */
package apex.jorje.semantic.ast.expression;

public enum IdentifierContext {
    NONE,
    TYPE_REF,
    OBJECT,
}
