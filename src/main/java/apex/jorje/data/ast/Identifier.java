/*
 * Immutable name node pairing identifier text with its source location. Both are stored as passed,
 * with no check or normalising of the text.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;

/**
 * Parsed data tree: Identifier.
 */
public final class Identifier {
    public final Loc loc;
    public final String value;

    private Identifier(Loc loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    public static Identifier _Identifier(Loc loc, String value) {
        return new Identifier(loc, value);
    }
}
