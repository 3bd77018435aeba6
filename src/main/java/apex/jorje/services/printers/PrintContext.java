/*
 * Collects what printing a query or search discovers, so the caller can read it after print
 * returns. Printers in this package fill it through package-private setters and by adding to the
 * live bind list; other code only reads it. Bind names depend on how many binds the context
 * already holds, so reusing a context changes the numbering.
 */
package apex.jorje.services.printers;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * What a printer found while printing: the query and search printers record here the binds of the
 * query, its FROM entity and whether it is a count or an aggregate query. Use a new context for
 * each query.
 */
public class PrintContext {
    /**
     * The getter returns this list itself, and printers append to it. Its size at the moment a
     * bind is printed becomes that bind's number.
     */
    private final List<BindExpr> bindExprs = Lists.newArrayList();
    private FieldIdentifier entity;
    private boolean countQuery;
    private boolean aggregate;

    /**
     * The binds in the order they appear in the query; empty when there is none.
     */
    public List<BindExpr> getBindExprs() {
        return bindExprs;
    }

    /**
     * The FROM entity of the last printed query, or null.
     */
    public FieldIdentifier getEntity() {
        return entity;
    }

    public boolean isCountQuery() {
        return countQuery;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    /**
     * Package-private, so only printers in this package can set the query facts.
     */
    void setEntity(FieldIdentifier entity) {
        this.entity = entity;
    }

    void setCountQuery(boolean countQuery) {
        this.countQuery = countQuery;
    }

    void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }

    /**
     * A bind of a query: the name it has in the printed query text, and its expression.
     */
    public static class BindExpr {
        public final String name;
        public final Expr expr;

        /**
         * Package-private: only printers in this package create binds.
         */
        BindExpr(String name, Expr expr) {
            this.name = name;
            this.expr = expr;
        }
    }
}
