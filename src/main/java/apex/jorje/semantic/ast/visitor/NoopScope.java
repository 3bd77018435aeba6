/*
 * Scope that carries no state; the private constructor makes INSTANCE the only instance.
 */
package apex.jorje.semantic.ast.visitor;

public class NoopScope extends Scope {
    public static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() { }
}
