/*
 * Immutable pair returned by both ApexParser implementations: the parser that ran, and the
 * CompilationUnit it produced.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParserImpl;

public class ParserOutput {
    final public ApexParserImpl parser;
    final public CompilationUnit unit;

    public ParserOutput(ApexParserImpl parser, CompilationUnit unit) {
        this.parser = parser;
        this.unit = unit;
    }
}
