/*
 * Immutable SOQL node: the query's text and bind parts in source order, plus the object named
 * after its top-level FROM.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * Parsed data tree: Query.
 */
public final class Query {
    public final List<QueryPart> parts;
    public final FieldIdentifier from;

    private Query(List<QueryPart> parts, FieldIdentifier from) {
        this.parts = parts;
        this.from = from;
    }

    public static Query _Query(List<QueryPart> parts, FieldIdentifier from) {
        return new Query(parts, from);
    }
}
