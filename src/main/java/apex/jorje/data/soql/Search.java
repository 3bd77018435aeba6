/*
 * Immutable SOSL node that holds only the ordered text and bind parts; unlike Query, it records no
 * FROM object.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * Parsed data tree: Search.
 */
public final class Search {
    public final List<QueryPart> parts;

    private Search(List<QueryPart> parts) {
        this.parts = parts;
    }

    public static Search _Search(List<QueryPart> parts) {
        return new Search(parts);
    }
}
