/*
 * Holds a Loc plus an optional single Modifier and an optional Stmnt body; the private constructor
 * leaves the static factory as the only way to build one.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

/**
 * Parsed data tree: PropertyGetter.
 */
public final class PropertyGetter {
    public final Loc loc;
    public final Optional<Modifier> modifier;
    public final Optional<Stmnt> stmnt;

    private PropertyGetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifier = modifier;
        this.stmnt = stmnt;
    }

    public static PropertyGetter _PropertyGetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        return new PropertyGetter(loc, modifier, stmnt);
    }
}
