/*
 * Declares the single print operation that every printer of the data tree shares.
 */
package apex.jorje.services.printers;

/**
 * Prints a value of the parsed data tree as text. Some printers also record what they find in the
 * context (see {@link PrintContext}).
 */
public interface Printer<T> {
    String print(T value, PrintContext ctx);
}
