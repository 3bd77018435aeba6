/*
 * Converts the init part of a classic for loop into semantic statements through
 * AstNodeFactory.create.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNodeFactory;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Static factory only; it cannot be instantiated.
 */
final class ForLoopInitFactory {

    private ForLoopInitFactory() {
    }

    /**
     * One statement per init, in source order: a variable declaration or an expression statement.
     * No init gives an empty list. The init statements carry their own locations, so loc, the
     * loop's location, is not needed for them.
     */
    static List<Statement> create(Loc loc, List<Stmnt> inits) {
        ImmutableList.Builder<Statement> builder = ImmutableList.builder();
        for (Stmnt init : inits) {
            // Each init is converted on its own and keeps its place, so a declaration stays ahead
            // of later inits that use it.
            builder.add(AstNodeFactory.create(init));
        }
        return builder.build();
    }
}
