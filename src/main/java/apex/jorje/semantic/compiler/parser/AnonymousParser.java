/*
 * Singleton parser that reads a SourceFile as an anonymous block by calling the anonymousBlockUnit
 * rule. Apart from that rule it matches NamedParser.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnreachableCodeException;

import org.antlr.runtime.RecognitionException;

public class AnonymousParser implements ApexParser {
    public static final AnonymousParser INSTANCE = new AnonymousParser();

    private AnonymousParser() {}

    @Override
    public ParserOutput parse(SourceFile sourceFile) {
        try {
            ApexParserImpl antlr = AntlrParserFactory.create(sourceFile.getSource());
            // The version must be set before the rule runs, because AntlrParserFactory returns a
            // parser that has no version.
            antlr.setVersion(sourceFile.getVersion());
            CompilationUnit ast = antlr.anonymousBlockUnit();
            return new ParserOutput(antlr, ast);
        } catch (RecognitionException re) {
            // A RecognitionException becomes an unchecked UnreachableCodeException.
            throw new UnreachableCodeException();
        }
    }
}
