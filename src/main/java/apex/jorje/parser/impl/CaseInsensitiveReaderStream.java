/*
 * Builds the lexer's character input from a whole source string and changes only what lookahead
 * reports.
 */
package apex.jorje.parser.impl;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/**
 * A char stream whose lookahead is lower-cased, so the lexer matches keywords in any case, while
 * token text keeps the source's own case.
 */
public final class CaseInsensitiveReaderStream extends ANTLRStringStream {

    private CaseInsensitiveReaderStream(String source) {
        super(source);
    }

    public static CaseInsensitiveReaderStream create(String source) {
        return new CaseInsensitiveReaderStream(source);
    }

    @Override
    public int LA(int i) {
        // EOF is returned unchanged, so the lexer's end-of-input test still matches.
        int c = super.LA(i);
        return c == CharStream.EOF ? c : Character.toLowerCase(c);
    }
}
