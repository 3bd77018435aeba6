/*
 * Drives a compilation. It wraps each input source in a CodeUnit, parses it, then asks the symbol
 * provider for extra sources and parses those. All passes then run over the merged units: five AST
 * visitors share one SymbolScope, after which come validation against the same SymbolResolver and
 * emission into one Emitter. Every unit finishes a pass before any unit starts the next. compile
 * caches the merged list, and getErrors and compileThrowErrors read that cache, so compile must
 * run first.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BridgeVisitor;
import apex.jorje.semantic.ast.visitor.LocalVisitor;
import apex.jorje.semantic.ast.visitor.MemberVisitor;
import apex.jorje.semantic.ast.visitor.ParentVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.SymbolVisitor;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.parser.ApexParserFactory;
import apex.jorje.semantic.compiler.parser.NamedParser;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.SymbolResolverImpl;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * The compiler entry point. Parses a list of Apex source files, plus any additional sources from
 * the symbol provider, and runs symbol resolution, validation and emission on them.
 */
@SuppressWarnings("PMD.BooleanGetMethodName")
public class ApexCompiler implements Compiler {

    private final CompilationInput input;
    private final ApexParser originalParser;
    private final ApexParser additionalParser;
    /**
     * Null until compile has parsed everything. It then holds the original units followed by any
     * additional ones, and later calls to compile return it unchanged.
     */
    private List<CodeUnit> units;

    private ApexCompiler(Builder builder) {
        this.input = builder.input;
        this.originalParser = builder.parser;
        this.additionalParser = builder.additionalParser;
    }

    public static Builder builder() {
        return new Builder();
    }

    private List<CodeUnit> toCodeUnit(List<SourceFile> sources, ApexParser parser) {
        ImmutableList.Builder<CodeUnit> builder = ImmutableList.builder();
        for (SourceFile source : sources) {
            // Units are created unparsed; compile calls parse on each one before any pass runs.
            builder.add(new CodeUnit(parser, source));
        }
        return builder.build();
    }

    private <T extends Scope> void visit(
            List<CodeUnit> units, AstVisitor<T> visitor, T scope) {

        for (CodeUnit unit : units) {
            unit.traverse(visitor, scope);
        }
    }

    private void validate(List<CodeUnit> units, SymbolResolver symbols) {
        for (CodeUnit unit : units) {
            unit.validate(symbols);
        }
    }

    private void emit(List<CodeUnit> units, Emitter emitter) {
        for (CodeUnit unit : units) {
            unit.emit(emitter);
        }
        // The emitter must be empty once all units are emitted.
        emitter.assertEmpty();
    }

    @Override
    public List<CodeUnit> compile() {
        // Results are computed once and reused on later calls.
        if (units != null) {
            return units;
        }

        // The original units are parsed before the provider is consulted, so getAdditionalSources
        // receives units that already hold their parse results.
        List<CodeUnit> originalUnits = toCodeUnit(input.getSourceFiles(), originalParser);

        SymbolResolver symbols = new SymbolResolverImpl(input);
        SymbolScope symbolScope = new SymbolScope(symbols);
        Emitter emitter = new Emitter();

        // Parse the initially-submitted source files
        ImmutableList.Builder<CodeUnit> builder = ImmutableList.builder();
        builder.addAll(originalUnits);
        for (CodeUnit unit : originalUnits) {
            unit.parse();
        }

        // If a symbol provider exists, parse its additional sources
        if (input.getSymbolProvider() != null) {
            List<SourceFile> additionalSources =
                    input.getSymbolProvider().getAdditionalSources(originalUnits);
            // Additional sources use their own parser. It defaults to the same NamedParser as the
            // originals unless setAdditionalParserType replaced it.
            List<CodeUnit> additionalUnits = toCodeUnit(additionalSources, additionalParser);
            for (CodeUnit unit : additionalUnits) {
                unit.parse();
            }
            builder.addAll(additionalUnits);
        }

        // Now set the merged units and go through all of the stages of compilation.
        units = builder.build();

        // Each stage visits every unit before the next stage starts.
        visit(units, new SymbolVisitor(), symbolScope);
        visit(units, new ParentVisitor(), symbolScope);
        visit(units, new MemberVisitor(), symbolScope);
        visit(units, new BridgeVisitor(), symbolScope);
        visit(units, new LocalVisitor(), symbolScope);
        // Validation follows every visitor pass and adds errors to each unit. Emission then skips
        // any unit that has collected errors, whether from parsing or from validation.
        validate(units, symbols);
        emit(units, emitter);

        return units;
    }

    public List<CompilationOutput> compileThrowErrors() {
        List<CodeUnit> units = compile();

        // Errors are concatenated in unit order, with original units before additional ones, so
        // the error thrown comes from the earliest unit that has any.
        Iterable<CompilationException> errors = getErrors();
        if (!Iterables.isEmpty(errors)) {
            // Only the first error is thrown.
            throw Iterables.get(errors, 0);
        }

        return FluentIterable.from(units).transform(CodeUnit.TO_OUTPUT).toList();
    }

    public Iterable<CompilationException> getErrors() {
        // Needs compile to have run first, because units is null until then.
        return Iterables.concat(FluentIterable.from(units).transform(CodeUnit.TO_ERRORS));
    }

    public static class Builder {

        private CompilationInput input;
        private ApexParser parser = NamedParser.INSTANCE;
        private ApexParser additionalParser = NamedParser.INSTANCE;

        private Builder() {}

        public ApexCompiler build() {
            // setInput must be called before build; this check only runs when assertions are
            // enabled.
            assert input != null;
            return new ApexCompiler(this);
        }

        public Builder setInput(CompilationInput input) {
            this.input = input;
            return this;
        }

        public Builder setParserType(ApexParser.Type parserType) {
            this.parser = ApexParserFactory.get(parserType);
            return this;
        }

        public Builder setAdditionalParserType(ApexParser.Type parserType) {
            this.additionalParser = ApexParserFactory.get(parserType);
            return this;
        }
    }
}
