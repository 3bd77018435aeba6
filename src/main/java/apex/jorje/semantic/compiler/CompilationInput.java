package apex.jorje.semantic.compiler;

import java.util.List;

public class CompilationInput {
    private final List<SourceFile> sourceFiles;
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;

    /**
     * Source files and symbol provider must be non-null, which is asserted only when assertions
     * are enabled. The access evaluator is not checked.
     */
    public CompilationInput(
            List<SourceFile> sourceFiles,
            SymbolProvider symbolProvider,
            AccessEvaluator accessEvaluator) {

        assert sourceFiles != null;
        assert symbolProvider != null;
        this.sourceFiles = sourceFiles;
        this.symbolProvider = symbolProvider;
        this.accessEvaluator = accessEvaluator;
    }

    /**
     * The files which should be compiled.
     */
    public List<SourceFile> getSourceFiles() {
        // Returns the list that was passed in, so changes to that list show here.
        return sourceFiles;
    }

    /**
     * The symbol provider, which the compiler uses to obtain additional sources that are not part
     * of the compiled file set.
     */
    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    /**
     * Used to check access to restricted features.
     */
    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }
}
