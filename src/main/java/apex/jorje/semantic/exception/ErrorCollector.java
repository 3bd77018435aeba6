/*
 * Gathers CompilationExceptions in the order they are added, across validation steps, so that many
 * problems can be recorded before one of them is thrown.
 */
package apex.jorje.semantic.exception;

import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ErrorCollector {
    private final List<CompilationException> errors;

    private ErrorCollector() {
        this.errors = Lists.newArrayList();
    }

    public static ErrorCollector create() {
        return new ErrorCollector();
    }

    /**
     * Arrays.asList wraps the varargs, so add() with no arguments adds nothing.
     */
    public void add(CompilationException... errors) {
        add(Arrays.asList(errors));
    }

    public void add(Collection<? extends CompilationException> errors) {
        this.errors.addAll(errors);
    }

    public void add(ErrorCollector errors) {
        add(errors.get());
    }

    /**
     * Throws only the first recorded error, and the rest stay available through get().
     */
    public void throwIfAny() {
        if (!isEmpty()) {
            throw errors.get(0);
        }
    }

    /**
     * Returns the live backing list, so any change made through it changes the collector.
     */
    public List<CompilationException> get() {
        return errors;
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }
}
