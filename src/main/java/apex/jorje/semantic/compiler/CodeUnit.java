package apex.jorje.semantic.compiler;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Function;

import java.util.List;

/**
 * Represents the contract between a source file and the compilation process. This intermediate
 * class is used throughout the compilation process to track the input content, the AST produced
 * from it and the errors collected along the way.
 */
public class CodeUnit {
    /**
     * Used by ApexCompiler to map units to their outputs and error lists.
     */
    public static final Function<CodeUnit, CompilationOutput> TO_OUTPUT =
            new Function<CodeUnit, CompilationOutput>() {
                @Override
                public CompilationOutput apply(CodeUnit unit) {
                    return unit.getOutput();
                }
            };
    public static final Function<CodeUnit, List<CompilationException>> TO_ERRORS =
            new Function<CodeUnit, List<CompilationException>>() {
                @Override
                public List<CompilationException> apply(CodeUnit unit) {
                    return unit.getErrors();
                }
            };

    private final SourceFile source;
    private final ApexParser parser;
    /**
     * One collector per unit gathers errors from parsing and validation, and emit() checks it.
     */
    private final ErrorCollector errors;

    // Set by parse()
    private Compilation node;
    private ParserOutput output;

    public CodeUnit(ApexParser parser, SourceFile source) {
        this.parser = parser;
        this.source = source;
        this.errors = ErrorCollector.create();
    }

    public SourceFile getSourceFile() {
        return source;
    }

    /**
     * Must run before traverse, validate or emit. Parse and internal errors are collected, not
     * thrown.
     */
    public void parse() {
        output = parser.parse(source);
        node = AstNodeFactory.create(source, null, output.unit);
        errors.add(output.parser.getParseErrors());
        errors.add(output.parser.getInternalErrors());
    }

    /**
     * Returns the compilation output, or null if there is no compiled node.
     */
    public CompilationOutput getOutput() {
        return node != null ? node.getOutput() : null;
    }

    /**
     * The parser output data AST.
     */
    public CompilationUnit getUnit() {
        // Requires parse() to have run.
        return output.unit;
    }

    /**
     * Runs one visitor stage over this compilation unit.
     */
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A unit without a node skips every stage.
        if (node != null) {
            node.traverse(visitor, scope);
        }
    }

    /**
     * Validates the AST, collecting semantic errors.
     */
    public void validate(SymbolResolver symbols) {
        if (node != null) {
            // A new ValidationScope is made for each call, writing into this unit's collector.
            node.validate(symbols, new ValidationScope(symbols, errors));
        }
    }

    /**
     * Emits only if no errors were collected.
     */
    public void emit(Emitter emitter) {
        // Any error collected so far prevents emission.
        if (errors.isEmpty()) {
            node.emit(emitter);
        }
    }

    public List<CompilationException> getErrors() {
        return errors.get();
    }

    @Override
    public String toString() {
        return source.toString();
    }
}
