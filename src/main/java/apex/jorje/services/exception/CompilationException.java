/*
 * Carries a compile error as an unchecked exception with two texts. The exception message is meant
 * for display and includes the location when it is real. getError() gives the bare text, so
 * callers can report location and error separately. Printing the location relies on the shared
 * printer factory from PrinterUtil.
 */
package apex.jorje.services.exception;

import apex.jorje.data.Loc;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

/**
 * An error found while compiling a source. With a real location, the message is the printed
 * location, ": ", then the error, e.g. "line 3, column 7: Unexpected token 'foo'."
 */
public class CompilationException extends RuntimeException {
    private final Loc loc;
    private final String error;

    /**
     * No location: getLoc() returns null, and the message and the error are the same text.
     */
    public CompilationException(String message) {
        super(message);
        this.loc = null;
        this.error = message;
    }

    public CompilationException(Loc loc, String error) {
        // A synthetic or null location is left out of the message entirely. A fresh PrintContext
        // is passed because the location printer ignores it.
        super(loc instanceof Loc.RealLoc
                ? PrinterUtil.get().getFactory().loc().print(loc, new PrintContext()) + ": " + error
                : error);
        this.loc = loc;
        this.error = error;
    }

    /**
     * The location of the error, or null when none was given.
     */
    public Loc getLoc() {
        return loc;
    }

    /**
     * The bare error text, without the location.
     */
    public String getError() {
        return error;
    }
}
