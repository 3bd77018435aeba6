/*
 * Immutable node that carries nothing but a source location, built through its static factory.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * Parsed data tree: JavaRef.
 */
public final class JavaRef {
    public final Loc loc;

    private JavaRef(Loc loc) {
        this.loc = loc;
    }

    public static JavaRef _JavaRef(Loc loc) {
        return new JavaRef(loc);
    }
}
