/*
 * Immutable field path that nests to the left. entity holds everything before the last dot and
 * field holds the last name, so a.b.c is c, whose entity is b, whose entity is a with none.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;

/**
 * Parsed data tree: FieldIdentifier.
 */
public final class FieldIdentifier {
    public final Optional<FieldIdentifier> entity;
    public final Identifier field;

    private FieldIdentifier(Optional<FieldIdentifier> entity, Identifier field) {
        this.entity = entity;
        this.field = field;
    }

    public static FieldIdentifier _FieldIdentifier(Optional<FieldIdentifier> entity, Identifier field) {
        return new FieldIdentifier(entity, field);
    }
}
