/*
 * Joins the printed elements of any iterable, delegating each element to another printer with the
 * same context. It is built only through create(). Several printers in this package build on it,
 * for dotted names and type argument lists.
 */
package apex.jorje.services.printers;

/**
 * Prints a list: the prefix, the elements joined by the separator, then the suffix. An empty list
 * prints as the empty string, without prefix or suffix.
 */
public final class ListPrinter<T> implements Printer<Iterable<T>> {
    private final Printer<T> elementPrinter;
    private final String separator;
    private final String prefix;
    private final String suffix;

    private ListPrinter(Printer<T> elementPrinter, String separator, String prefix, String suffix) {
        this.elementPrinter = elementPrinter;
        this.separator = separator;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static <T> ListPrinter<T> create(Printer<T> elementPrinter, String separator, String prefix, String suffix) {
        return new ListPrinter<>(elementPrinter, separator, prefix, suffix);
    }

    @Override
    public String print(Iterable<T> values, PrintContext ctx) {
        StringBuilder result = null;
        for (T value : values) {
            // The first element starts the builder with the prefix, and each later element appends
            // the separator first, so there is no trailing separator. Example: elements a and b
            // with separator ", ", prefix "<" and suffix ">" print as "<a, b>".
            result = result == null ? new StringBuilder(prefix) : result.append(separator);
            result.append(elementPrinter.print(value, ctx));
        }
        // A null builder means the loop never ran, which is how an empty list skips the prefix and
        // suffix.
        return result == null ? "" : result.append(suffix).toString();
    }
}
