/*
 * Emits only the executed-line marker for a location. The two factories differ solely in whether
 * getLoc reports that location.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;

/**
 * Records that the line at loc was executed, through Emitter.emitStatementExecuted, and does
 * nothing else. A real one stands for a source statement and reports loc; a synthetic one only
 * marks a line for a generated part and reports a synthetic location.
 */
public class StatementExecuted extends SimpleStatement {
    private final Loc loc;
    /**
     * Both flags are passed unchanged to emitStatementExecuted.
     */
    private final boolean zeroStatements;
    private final boolean trackCodeCoverage;
    private final boolean real;

    private StatementExecuted(Loc loc, boolean zeroStatements, boolean trackCodeCoverage, boolean real) {
        // Returnable.NO, since the marker never leaves the method.
        super(Returnable.NO);
        this.loc = loc;
        this.zeroStatements = zeroStatements;
        this.trackCodeCoverage = trackCodeCoverage;
        this.real = real;
    }

    public static Statement createReal(Loc loc, boolean zeroStatements, boolean trackCodeCoverage) {
        return new StatementExecuted(loc, zeroStatements, trackCodeCoverage, true);
    }

    public static Statement createSynthetic(Loc loc, boolean zeroStatements, boolean trackCodeCoverage) {
        return new StatementExecuted(loc, zeroStatements, trackCodeCoverage, false);
    }

    @Override
    public void emit(Emitter emitter) {
        // Always emits with the stored loc, even for a synthetic instance; only getLoc hides it.
        emitter.emitStatementExecuted(loc, zeroStatements, trackCodeCoverage);
    }

    @Override
    public Loc getLoc() {
        // A synthetic instance reports a synthetic location, so it is not taken for a source
        // statement.
        return real ? loc : Loc._SyntheticLoc();
    }
}
