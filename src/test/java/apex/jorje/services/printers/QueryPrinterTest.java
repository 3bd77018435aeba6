/*
 * Checks the SOQL and SOSL printers. Bind parts are replaced by :bind0, :bind1 and so on, in order
 * of appearance, and the PrintContext passed in collects each bind's name and expression, the
 * query's entity and whether the query counts or aggregates. Because the printer writes these
 * results into the context, each print here gets its own new PrintContext.
 */
package apex.jorje.services.printers;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryPart;
import apex.jorje.data.soql.Search;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class QueryPrinterTest {
    private static final PrinterFactory FACTORY = PrinterUtil.get().getFactory();
    /**
     * The entity of every query here; the tests compare by identity to show that the context keeps
     * this same object.
     */
    private static final FieldIdentifier ACCOUNT =
            FieldIdentifier._FieldIdentifier(Optional.<FieldIdentifier>_None(), id("Account"));

    @Test
    public void bindsAreNamedInOrderAndTheEntityIsRecorded() {
        Expr name = variable("name");
        Expr ids = variable("ids");
        PrintContext ctx = new PrintContext();
        // The query is split into literal text parts and bind parts that hold Apex expressions.
        String text = FACTORY.queryPrinter().print(query(
                text("SELECT Id, Name FROM Account WHERE Name = "), QueryPart._QueryBind(name),
                text(" AND Id IN "), QueryPart._QueryBind(ids)), ctx);

        // Text parts are copied as written, and each bind becomes a colon followed by a generated
        // name numbered from 0.
        assertEquals("SELECT Id, Name FROM Account WHERE Name = :bind0 AND Id IN :bind1", text);
        assertEquals(2, ctx.getBindExprs().size());
        assertEquals("bind0", ctx.getBindExprs().get(0).name);
        // assertSame shows the context holds the original expression objects.
        assertSame(name, ctx.getBindExprs().get(0).expr);
        assertSame(ids, ctx.getBindExprs().get(1).expr);
        assertSame(ACCOUNT, ctx.getEntity());
        assertFalse(ctx.isCountQuery());
        assertFalse(ctx.isAggregate());
    }

    @Test
    public void countAndAggregateQueriesAreRecognised() {
        PrintContext count = new PrintContext();
        // A leading space, lower case and spaces inside the parentheses still make a count query,
        // while max(x) inside the quoted literal does not make it an aggregate.
        FACTORY.queryPrinter().print(query(text(" select count ( ) from Account where Name = 'max(x)'")), count);
        assertTrue(count.isCountQuery());
        assertFalse(count.isAggregate());

        PrintContext aggregate = new PrintContext();
        // Sum over a field marks an aggregate query, which is not a count query.
        FACTORY.queryPrinter().print(query(text("SELECT Name, Sum(Amount) FROM Account GROUP BY Name")), aggregate);
        assertFalse(aggregate.isCountQuery());
        assertTrue(aggregate.isAggregate());

        PrintContext countField = new PrintContext();
        // COUNT with a field argument is an aggregate, not the plain count query.
        FACTORY.queryPrinter().print(query(text("SELECT COUNT(Id) FROM Account")), countField);
        assertFalse(countField.isCountQuery());
        assertTrue(countField.isAggregate());
    }

    @Test
    public void searchBindsAreNamedLikeQueryBinds() {
        Expr term = variable("term");
        PrintContext ctx = new PrintContext();
        // Search parts use the same QueryPart type, so a bind here is also named from bind0.
        String text = FACTORY.searchPrinter().print(Search._Search(Arrays.asList(
                text("FIND "), QueryPart._QueryBind(term), text(" IN ALL FIELDS RETURNING Account(Name)"))), ctx);

        assertEquals("FIND :bind0 IN ALL FIELDS RETURNING Account(Name)", text);
        assertSame(term, ctx.getBindExprs().get(0).expr);
    }

    @Test
    public void fieldIdentifiersPrintDotted() {
        FieldIdentifier field = FieldIdentifier._FieldIdentifier(Optional._Some(ACCOUNT), id("Ext__c"));
        // A field with a parent prints the parent, then a dot, then its own name.
        assertEquals("Account.Ext__c", FACTORY.fieldIdentifierPrinter().print(field, new PrintContext()));
    }

    private static Query query(QueryPart... parts) {
        // Every query gets ACCOUNT as its entity, whatever its FROM clause says.
        return Query._Query(Arrays.asList(parts), ACCOUNT);
    }

    private static QueryPart text(String text) {
        return QueryPart._QueryText(text);
    }

    private static Expr variable(String name) {
        return JadtFactory.variableExpr(Optional.<DottedExpr>_None(), id(name));
    }

    private static Identifier id(String value) {
        return Identifier._Identifier(Loc._SyntheticLoc(), value);
    }
}
