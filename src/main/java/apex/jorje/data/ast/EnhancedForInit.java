/*
 * Holds the header of an enhanced for loop: the declared element type, the loop variable's name
 * and the expression being iterated, all set once by the factory.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: EnhancedForInit.
 */
public final class EnhancedForInit {
    public final TypeRef type;
    public final Identifier name;
    public final Expr expr;

    private EnhancedForInit(TypeRef type, Identifier name, Expr expr) {
        this.type = type;
        this.name = name;
        this.expr = expr;
    }

    public static EnhancedForInit _EnhancedForInit(TypeRef type, Identifier name, Expr expr) {
        return new EnhancedForInit(type, name, expr);
    }
}
