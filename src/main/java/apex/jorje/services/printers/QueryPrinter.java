/*
 * Prints a SOQL query in two passes. printParts rebuilds the text and numbers the binds into the
 * context. print then blanks the quoted strings in a copy and runs two case-insensitive patterns
 * over that copy to set the count and aggregate flags. The returned text keeps its string
 * literals; only the flag checks see the blanked copy.
 */
package apex.jorje.services.printers;

import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryPart;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Prints a SOQL query as the text to run, and records in the {@link PrintContext} its binds, its
 * FROM entity and whether it is a count or an aggregate query.
 *
 * <p>Bind naming: the text parts are printed as written and joined as they are, and each bind
 * ({@code :expr}) is replaced by {@code :bindN}, where N counts the binds of the context from 0 in
 * the order they appear ({@code :bind0}, {@code :bind1} ...). The context gets one
 * {@link PrintContext.BindExpr} per bind, named {@code bindN} (without the colon) and holding
 * the bind's expression. So {@code [SELECT Id FROM Account WHERE Name = :n AND Id IN :ids]} prints
 * as {@code SELECT Id FROM Account WHERE Name = :bind0 AND Id IN :bind1}.
 *
 * <p>The flags are read from the printed text, ignoring case and quoted strings: a count query
 * starts with {@code SELECT COUNT()}; an aggregate query calls an aggregate function (COUNT with
 * an argument, COUNT_DISTINCT, SUM, AVG, MIN, MAX) or has a GROUP BY.
 */
final class QueryPrinter implements Printer<Query> {
    /**
     * A single-quoted string in which a backslash escapes the next character, so 'O\'Brien' is
     * matched as one string.
     */
    private static final Pattern QUOTED = Pattern.compile("'(?:[^'\\\\]|\\\\.)*'");
    /**
     * Anchored at the start of the text, so only a top-level SELECT COUNT() with empty parentheses
     * counts: "SELECT COUNT() FROM Account" matches, and "SELECT COUNT(Id) FROM Account" does not.
     */
    private static final Pattern COUNT = Pattern.compile("^\\s*select\\s+count\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);
    /**
     * COUNT needs a non-space character other than ")" after its parenthesis, so COUNT() and
     * COUNT( ) are not aggregates but COUNT(Id) is.
     */
    private static final Pattern AGGREGATE = Pattern.compile(
            "\\b(?:count\\s*\\(\\s*[^)\\s]|(?:count_distinct|sum|avg|min|max)\\s*\\(|group\\s+by\\b)",
            Pattern.CASE_INSENSITIVE);

    @Override
    public String print(Query query, PrintContext ctx) {
        String text = printParts(query.parts, ctx);
        // Example: WHERE Name = 'sum(x)' becomes WHERE Name = '', so a function name inside a
        // string literal cannot set the flags.
        String unquoted = QUOTED.matcher(text).replaceAll("''");
        // Overwrites the entity of any query printed earlier into the same context.
        ctx.setEntity(query.from);
        ctx.setCountQuery(COUNT.matcher(unquoted).find());
        ctx.setAggregate(AGGREGATE.matcher(unquoted).find());
        return text;
    }

    /**
     * Joins the text parts as written, replacing each bind by {@code :bindN} and recording it in
     * the context.
     */
    static String printParts(List<QueryPart> parts, final PrintContext ctx) {
        final StringBuilder result = new StringBuilder();
        for (QueryPart part : parts) {
            part._switch(new QueryPart.SwitchBlock() {
                @Override
                public void _case(QueryPart.QueryText x) {
                    result.append(x.text);
                }

                @Override
                public void _case(QueryPart.QueryBind x) {
                    // Numbering continues from the binds already in the context. With two binds
                    // from an earlier query in the same context, the next bind is named bind2.
                    String name = "bind" + ctx.getBindExprs().size();
                    ctx.getBindExprs().add(new PrintContext.BindExpr(name, x.expr));
                    result.append(':').append(name);
                }
            });
        }
        return result.toString();
    }
}
