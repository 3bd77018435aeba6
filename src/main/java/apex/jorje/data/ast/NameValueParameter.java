/*
 * Holds a final Identifier name and Expr value; the private constructor leaves the static factory
 * as the only way to build one.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: NameValueParameter.
 */
public final class NameValueParameter {
    public final Identifier name;
    public final Expr value;

    private NameValueParameter(Identifier name, Expr value) {
        this.name = name;
        this.value = value;
    }

    public static NameValueParameter _NameValueParameter(Identifier name, Expr value) {
        return new NameValueParameter(name, value);
    }
}
