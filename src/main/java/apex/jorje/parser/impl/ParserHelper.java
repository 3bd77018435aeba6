/*
 * Turns ANTLR tokens into the data tree's locations, identifiers and optionals, and builds dotted
 * expressions and field paths from lists of names. QueryBuilder must be fed one bracketed query in
 * order: text for each plain token, bind for each colon expression, then finish with the closing
 * bracket. It cuts the text between binds straight out of the character stream, so spacing
 * survives.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryPart;
import apex.jorje.data.soql.Search;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

/**
 * Small builders the parser grammar's actions share: locations, optionals, dotted chains and the
 * parts of a SOQL or SOSL query.
 */
final class ParserHelper {

    private ParserHelper() {
    }

    /**
     * The token's location: 1-based line and column, start offset and exclusive end offset.
     */
    static Loc loc(Token t) {
        // Requires a CommonToken. ANTLR columns start at 0 and stop indexes are inclusive, hence
        // both +1: a token at offsets 10 to 12 in column 4 gives column 5, start 10 and end 13.
        CommonToken token = (CommonToken) t;
        return Loc._RealLoc(token.getLine(), token.getCharPositionInLine() + 1, token.getStartIndex(),
                token.getStopIndex() + 1);
    }

    static Identifier id(Token t) {
        return Identifier._Identifier(loc(t), t.getText());
    }

    static <T> Optional<T> opt(T value) {
        return value == null ? Optional.<T>_None() : Optional._Some(value);
    }

    static <T> GroupedList<T> grouped(Token t, List<T> values) {
        return GroupedList._GroupedList(loc(t), values);
    }

    /**
     * Nests a dotted name into field identifiers: a.b.c has entity a.b and field c.
     */
    static FieldIdentifier fieldIdentifier(List<Identifier> names) {
        // Starts at null so that the first name gets no entity; an empty list returns null.
        FieldIdentifier result = null;
        for (Identifier name : names) {
            result = FieldIdentifier._FieldIdentifier(opt(result), name);
        }
        return result;
    }

    /**
     * The receiver built so far followed by the names after it: a VariableExpr when there are
     * names, the receiver itself when there are none.
     */
    static Expr finish(Expr receiver, List<Identifier> names) {
        // With a null receiver, dotted gives None, so a bare list of names becomes an unqualified
        // VariableExpr.
        return names.isEmpty() ? receiver : Expr._VariableExpr(dotted(receiver), names);
    }

    static Optional<DottedExpr> dotted(Expr receiver) {
        return receiver == null ? Optional.<DottedExpr>_None() : Optional._Some(DottedExpr._DottedExpr(receiver));
    }

    /**
     * Collects a bracketed query: the text between binds as written, each bind's expression, and
     * the object named by the top-level FROM.
     */
    static final class QueryBuilder {
        private final Token open;
        private final CharStream source;
        private final List<QueryPart> parts = new ArrayList<QueryPart>();
        /**
         * Source offset where the next run of plain text begins: just after the opening bracket,
         * then just after each bind.
         */
        private int textStart;
        private Token first;
        /**
         * Parenthesis depth, so that a FROM inside a subquery is not taken as the top-level FROM.
         */
        private int depth;
        // 1: just after a top-level FROM, 2: after an entity name, 3: after a dot in it
        private int entityState;
        /**
         * The dotted segments of the top-level FROM target. Once this list holds a name, any later
         * FROM is ignored.
         */
        private final List<Identifier> entity = new ArrayList<Identifier>();

        QueryBuilder(Token open) {
            this.open = open;
            this.source = ((CommonToken) open).getInputStream();
            this.textStart = ((CommonToken) open).getStopIndex() + 1;
        }

        void text(Token t) {
            if (first == null) {
                first = t;
            }
            String text = t.getText();
            // After a FROM or a dot, a token that starts like an identifier extends the entity and
            // returns early. For FROM a.b the state goes to 1, then 2 on a, 3 on the dot and 2 on
            // b; the next token resets it to 0.
            if ((entityState == 1 || entityState == 3) && Character.isJavaIdentifierStart(text.charAt(0))) {
                entity.add(id(t));
                entityState = 2;
                return;
            }
            entityState = entityState == 2 && t.getType() == ApexLexerImpl.DOT ? 3 : 0;
            if (t.getType() == ApexLexerImpl.LPAREN) {
                depth++;
            } else if (t.getType() == ApexLexerImpl.RPAREN) {
                depth--;
            } else if (depth == 0 && entity.isEmpty() && text.equalsIgnoreCase("from")) {
                entityState = 1;
            }
        }

        void bind(Token colon, Expr expr, Token last) {
            // Flushes the text before the colon first, so parts stay in source order and the colon
            // is dropped.
            addText(((CommonToken) colon).getStartIndex());
            parts.add(QueryPart._QueryBind(expr));
            textStart = ((CommonToken) last).getStopIndex() + 1;
            // A bind ends any entity being collected, so FROM :x records no entity.
            entityState = 0;
        }

        private void addText(int end) {
            if (end > textStart) {
                // CharStream.substring takes an inclusive stop, hence end - 1. When end equals
                // textStart nothing is added, so two adjacent binds produce no empty text part.
                parts.add(QueryPart._QueryText(source.substring(textStart, end - 1)));
            }
        }

        boolean isSearch() {
            // A query whose first token is a bind has no first text token and is treated as SOQL.
            return first != null && first.getText().equalsIgnoreCase("find");
        }

        boolean hasFrom() {
            return !entity.isEmpty();
        }

        Expr finish(Token close) {
            int end = ((CommonToken) close).getStartIndex();
            addText(end);
            int start = ((CommonToken) open).getStopIndex() + 1;
            String raw = end > start ? source.substring(start, end - 1) : "";
            // For example, [FIND 'x'] becomes a SoslExpr. With no FROM, fieldIdentifier gets an
            // empty list, so the SoqlExpr's from is null.
            return isSearch()
                    ? Expr._SoslExpr(loc(open), raw, Search._Search(parts))
                    : Expr._SoqlExpr(loc(open), raw, Query._Query(parts, fieldIdentifier(entity)));
        }
    }
}
