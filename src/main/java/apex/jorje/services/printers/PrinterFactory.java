/*
 * Holds one shared instance of each printer and hands them out through accessors. The simple
 * printers are stateless anonymous classes, and the list-based ones are composed from them with
 * ListPrinter. Anything learned while printing is written to the PrintContext passed in, never to
 * the printers, so one instance can serve every caller. The cast case of the prefix-operator
 * printer goes through PrinterUtil.print for its type.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.Search;

/**
 * The printers of the data tree. Only the query and search printers write to the
 * {@link PrintContext}; the others ignore it.
 */
public final class PrinterFactory {
    /**
     * Any Loc that is not a RealLoc, null included, prints as "no location".
     */
    private static final Printer<Loc> LOC = new Printer<Loc>() {
        @Override
        public String print(Loc loc, PrintContext ctx) {
            if (loc instanceof Loc.RealLoc) {
                Loc.RealLoc real = (Loc.RealLoc) loc;
                return "line " + real.line + ", column " + real.column;
            }
            return "no location";
        }
    };

    private static final Printer<Identifier> IDENTIFIER = new Printer<Identifier>() {
        @Override
        public String print(Identifier identifier, PrintContext ctx) {
            return identifier.value;
        }
    };

    /**
     * Declared after IDENTIFIER because ListPrinter.create captures the element printer when this
     * field initializes; in the opposite order it would capture null.
     */
    private static final Printer<Iterable<Identifier>> DOTTED_IDENTIFIER = ListPrinter.create(IDENTIFIER, ".", "", "");

    private static final Printer<FieldIdentifier> FIELD_IDENTIFIER = new Printer<FieldIdentifier>() {
        @Override
        public String print(FieldIdentifier identifier, PrintContext ctx) {
            // Recurses through the chain of entities, so the outermost one prints first. An entity
            // Account with the field Ext__c gives "Account.Ext__c".
            return identifier.entity instanceof Optional.Some
                    ? print(((Optional.Some<FieldIdentifier>) identifier.entity).value, ctx) + "." + identifier.field.value
                    : identifier.field.value;
        }
    };

    private static final Printer<PrefixOp> PREFIX_OP = new Printer<PrefixOp>() {
        @Override
        public String print(PrefixOp op, PrintContext ctx) {
            return op.match(new PrefixOp.MatchBlock<String>() {
                @Override
                public String _case(PrefixOp.Positive x) {
                    return "+";
                }

                @Override
                public String _case(PrefixOp.Negative x) {
                    return "-";
                }

                @Override
                public String _case(PrefixOp.Not x) {
                    return "!";
                }

                @Override
                public String _case(PrefixOp.BitwiseComplement x) {
                    return "~";
                }

                @Override
                public String _case(PrefixOp.PrefixInc x) {
                    return "++";
                }

                @Override
                public String _case(PrefixOp.PrefixDec x) {
                    return "--";
                }

                @Override
                public String _case(PrefixOp.Cast x) {
                    // The cast type is printed with its own fresh context, so nothing from it
                    // reaches the caller's ctx.
                    return "(" + PrinterUtil.print(x.type) + ")";
                }
            });
        }
    };

    /**
     * One shared instance; QueryPrinter has no fields besides its static patterns, so everything
     * it learns goes into the context passed in.
     */
    private static final Printer<Query> QUERY = new QueryPrinter();

    private static final Printer<Search> SEARCH = new SearchPrinter();

    /**
     * Package-private, so the instance held by PrinterUtil is the one other code reaches.
     */
    PrinterFactory() {
    }

    /**
     * Prints a real location as "line L, column C"; a synthetic or null one as "no location".
     */
    public Printer<Loc> loc() {
        return LOC;
    }

    /**
     * Prints an identifier exactly as written.
     */
    public Printer<Identifier> identifierPrinter() {
        return IDENTIFIER;
    }

    /**
     * Prints identifiers as written, joined by dots, e.g. "java.lang.String".
     */
    public Printer<Iterable<Identifier>> dottedIdentifier() {
        return DOTTED_IDENTIFIER;
    }

    /**
     * Prints a SOQL field identifier with its entities, joined by dots, e.g. "Account.Ext__c".
     */
    public Printer<FieldIdentifier> fieldIdentifierPrinter() {
        return FIELD_IDENTIFIER;
    }

    /**
     * Prints a prefix operator as its symbol, e.g. "!"; a cast as "(Type)".
     */
    public Printer<PrefixOp> prefixOpPrinter() {
        return PREFIX_OP;
    }

    public Printer<Query> queryPrinter() {
        return QUERY;
    }

    public Printer<Search> searchPrinter() {
        return SEARCH;
    }
}
