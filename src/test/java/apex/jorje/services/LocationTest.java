/*
 * Covers how Location orders Loc values, how it builds the span between two of them, and how it
 * finds a location for AST nodes that have none of their own by taking their first part's.
 * Synthetic locations rank before real ones and drop out of spans. A null node, or a node whose
 * first part is null, yields a synthetic location.
 */
package apex.jorje.services;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.DottedExpr;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocationTest {
    /**
     * Arguments are line, column, start offset and end offset; A, B and C are in source order.
     */
    private static final Loc A = Loc._RealLoc(2, 5, 20, 23);
    private static final Loc B = Loc._RealLoc(2, 9, 24, 27);
    private static final Loc C = Loc._RealLoc(3, 1, 30, 31);

    @Test
    public void ordersRealLocationsAndPutsSyntheticFirst() {
        assertTrue(Location.lessThanOrEqual(A, B));
        assertTrue(Location.lessThanOrEqual(A, A));
        assertFalse(Location.lessThanOrEqual(B, A));
        // C is on a later line than B.
        assertFalse(Location.lessThanOrEqual(C, B));
        assertTrue(Location.lessThanOrEqual(Loc._SyntheticLoc(), A));
    }

    @Test
    public void spanRunsFromFirstStartToLastEnd() {
        assertEquals(Loc._RealLoc(2, 5, 20, 31), Location.from(A, C));
        // A synthetic start is ignored, so the span is just B.
        assertEquals(B, Location.from(Loc._SyntheticLoc(), B));
    }

    @Test
    public void nodesWithoutOwnLocationUseTheirFirstPart() {
        Expr name = JadtFactory.variableExpr(Optional.<DottedExpr>_None(), id(A, "a"), id(B, "b"));
        Expr one = Expr._LiteralExpr(Literal._IntegerLiteral(C, 1));
        Expr sum = Expr._BinaryExpr(name, BinaryOp._Addition(), one);
        // The binary expression has no location of its own, so it takes its left operand's, which
        // in turn is its first identifier's, A.
        assertEquals(A, Location.from(sum));
        // With a null left operand, the right operand's C is used instead.
        assertEquals(C, Location.from(Expr._BinaryExpr(null, BinaryOp._Addition(), one)));

        Stmnt block = Stmnt._BlockStmnt(GroupedList._GroupedList(B, Collections.<Stmnt>emptyList()));
        // A block takes the location of its statement list, even when that list is empty.
        assertEquals(B, Location.from(block));

        TypeRef type = TypeRef._ArrayTypeRef(TypeRef._ClassTypeRef(Arrays.asList(id(C, "Foo"), id(A, "Bar")),
                Optional.<List<TypeRef>>_None(), Optional.<JavaRef>_None()));
        // An array type takes its element type's location, which is that of the first name in the
        // dotted class name, C.
        assertEquals(C, Location.from(type));

        assertEquals(Loc._SyntheticLoc(), Location.from((Expr) null));
        // A literal expression that wraps null also falls back to a synthetic location.
        assertEquals(Loc._SyntheticLoc(), Location.from(Expr._LiteralExpr(null)));
    }

    private static Identifier id(Loc loc, String value) {
        return Identifier._Identifier(loc, value);
    }
}
