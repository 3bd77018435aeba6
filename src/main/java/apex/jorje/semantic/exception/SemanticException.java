/*
 * A CompilationException tied to a source location. Its message is the printed location, then ":
 * ", then the error text, while getError returns the bare text. equals and hashCode compare only
 * the location and the text, so two instances built separately from the same pair are equal.
 * TO_ERROR maps an exception to its bare text for Guava transforms.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

public class SemanticException extends CompilationException {
    public static final Function<SemanticException, String> TO_ERROR = new Function<SemanticException, String>() {
        @Override
        public String apply(SemanticException exception) {
            return exception.getError();
        }
    };

    private final Loc loc;
    private final String error;

    public SemanticException(AstNode node, String error) {
        this(node.getLoc(), error);
    }

    public SemanticException(String error) {
        // Uses a synthetic location for errors that have no position in the source.
        this(Loc._SyntheticLoc(), error);
    }

    public SemanticException(Loc loc, String error) {
        // The location is rendered by the shared printer factory with a fresh PrintContext, giving
        // "<printed loc>: <error>".
        super(PrinterUtil.get().getFactory().loc().print(loc, new PrintContext()) + ": " + error);
        this.loc = loc;
        this.error = error;
    }

    /**
     * Lists.transform returns a lazy view, so each read of an element builds a new
     * SemanticException, and later changes to messages show through. Because equality depends only
     * on loc and text, elements built on different reads are still equal.
     */
    public static List<SemanticException> create(final Loc loc, List<String> messages) {
        return Lists.transform(messages, new Function<String, SemanticException>() {
            @Override
            public SemanticException apply(String input) {
                return new SemanticException(loc, input);
            }
        });
    }

    public Loc getLoc() {
        return loc;
    }

    public String getError() {
        return error;
    }

    /**
     * Uses the same two fields as equals and handles nulls, which keeps the two methods consistent
     * for hash-based collections.
     */
    @Override
    public int hashCode() {
        int result = (loc != null ? loc.hashCode() : 0);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SemanticException that = (SemanticException) o;

        if (error != null ? !error.equals(that.error) : that.error != null) return false;
        if (loc != null ? !loc.equals(that.loc) : that.loc != null) return false;
        return true;
    }
}
