package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Superclass of things at the top level of the compilation unit, anonymous
 * blocks, classes, interfaces, etc.
 */
public abstract class Compilation implements AstNode {

    // placeholder for a compilation unit that is invalid
    public static final Compilation INVALID = new Compilation() {
        // Shared placeholder for a unit that could not be built. It has no members and produces no
        // output.
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // nothing to traverse
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            // This only marks itself invalid. No error is added to its collector.
            scope.markInvalid(this);
        }

        @Override
        public void emit(final Emitter emitter) {
            // an invalid compilation unit has no code and no output
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }
    };

    // the errors collected for this compilation unit
    private final ErrorCollector errors = ErrorCollector.create();

    // the output that comes from emitting this compilation unit.  This field is set
    // in the emit phase.
    private CompilationOutput output = null;

    protected Compilation() {
        // nothing to initialize
    }

    /**
     * The output is only available after emit. The assert fires only when assertions are enabled;
     * otherwise this returns null.
     */
    public CompilationOutput getOutput() {
        assert output != null : "output is not set";

        return output;
    }

    /**
     * Package-private, so only compilation classes in this package set the output.
     */
    void setOutput(CompilationOutput output) {
        this.output = output;
    }

    public final ErrorCollector getErrors() {
        return errors;
    }

}
