/*
 * A runtime exception with the fixed message "unreachable code", so callers need not declare it.
 */
package apex.jorje.semantic.exception;

/**
 * Thrown from a branch that cannot be reached, such as a visitor case for a kind that never
 * arrives there.
 */
public class UnreachableCodeException extends RuntimeException {
    public UnreachableCodeException() {
        super("unreachable code");
    }
}
