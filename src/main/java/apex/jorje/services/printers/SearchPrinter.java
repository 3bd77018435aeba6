/*
 * Delegates to QueryPrinter.printParts, so the text and bind parts of a search are printed and its
 * binds recorded in the context by the same code that handles a query's parts.
 */
package apex.jorje.services.printers;

import apex.jorje.data.soql.Search;

/**
 * Prints a SOSL search as the text to run and records its binds in the {@link PrintContext},
 * named as {@link QueryPrinter} names them ({@code :bind0}, {@code :bind1} ...).
 */
final class SearchPrinter implements Printer<Search> {
    @Override
    public String print(Search search, PrintContext ctx) {
        return QueryPrinter.printParts(search.parts, ctx);
    }
}
