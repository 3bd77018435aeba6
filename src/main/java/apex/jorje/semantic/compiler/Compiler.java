package apex.jorje.semantic.compiler;

import java.util.List;

/**
 * Generic compiler interface.
 */
interface Compiler {
    /**
     * Performs a compilation of all file input.
     */
    List<CodeUnit> compile();
}
