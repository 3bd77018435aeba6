/*
 * Immutable node for one key and value pair of a map literal. Each side is an arbitrary expression
 * stored as given.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: MapLiteralKeyValue.
 */
public final class MapLiteralKeyValue {
    public final Expr key;
    public final Expr value;

    private MapLiteralKeyValue(Expr key, Expr value) {
        this.key = key;
        this.value = value;
    }

    public static MapLiteralKeyValue _MapLiteralKeyValue(Expr key, Expr value) {
        return new MapLiteralKeyValue(key, value);
    }
}
