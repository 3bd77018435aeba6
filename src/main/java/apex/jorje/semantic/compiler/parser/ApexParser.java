/*
 * Contract for turning a SourceFile into a ParserOutput. Type chooses between anonymous and named
 * parsing.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.compiler.SourceFile;

public interface ApexParser {
    ParserOutput parse(SourceFile sourceFile);

    enum Type {
        ANONYMOUS, NAMED;
    }
}
