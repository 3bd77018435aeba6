/*
 * Same shape as PropertyGetter: a Loc, an optional single Modifier and an optional Stmnt, with the
 * static factory as the only way in.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;

/**
 * Parsed data tree: PropertySetter.
 */
public final class PropertySetter {
    public final Loc loc;
    public final Optional<Modifier> modifier;
    public final Optional<Stmnt> stmnt;

    private PropertySetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifier = modifier;
        this.stmnt = stmnt;
    }

    public static PropertySetter _PropertySetter(Loc loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        return new PropertySetter(loc, modifier, stmnt);
    }
}
