/*
 * Wires source text into an ANTLR pipeline: a case-insensitive character stream feeds the lexer, a
 * CommonTokenStream buffers its tokens, and the parser reads from that stream. Each call returns a
 * new, unconfigured parser.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.parser.impl.ApexLexerImpl;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.parser.impl.CaseInsensitiveReaderStream;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;

public class AntlrParserFactory {
    public static ApexParserImpl create(String source) {
        CharStream stream = CaseInsensitiveReaderStream.create(source);
        ApexLexerImpl lexer = new ApexLexerImpl(stream);
        TokenStream tokenStream = new CommonTokenStream(lexer);

        return new ApexParserImpl(tokenStream);
    }
}
