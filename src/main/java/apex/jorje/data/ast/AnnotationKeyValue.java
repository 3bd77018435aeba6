/*
 * Pairs an annotation key's Identifier with its Literal value in a plain holder; the private
 * constructor leaves _AnnotationKeyValue as the only way to build one.
 */
package apex.jorje.data.ast;

/**
 * Parsed data tree: AnnotationKeyValue.
 */
public final class AnnotationKeyValue {
    public final Identifier name;
    public final Literal value;

    private AnnotationKeyValue(Identifier name, Literal value) {
        this.name = name;
        this.value = value;
    }

    public static AnnotationKeyValue _AnnotationKeyValue(Identifier name, Literal value) {
        return new AnnotationKeyValue(name, value);
    }
}
