lexer grammar ApexLexerImpl;

// The char stream lower-cases its lookahead (CaseInsensitiveReaderStream), so every literal here
// is written in lower case and matches in any case. Keywords are lexed as IDENT and retyped by
// the keyword table.

tokens {
    ABSTRACT; AFTER; BEFORE; BREAK; CATCH; CLASS; CONTINUE; DELETE; DO; ELSE; ENUM; EXTENDS;
    FALSE; FINAL; FINALLY; FOR; GET; GLOBAL; IF; IMPLEMENTS; INHERITED; INSERT; INSTANCEOF;
    INTERFACE; MERGE; NEW; NULL; ON; OVERRIDE; PRIVATE; PROTECTED; PUBLIC; RETURN; SET; SHARING;
    STATIC; SUPER; SWITCH; TESTMETHOD; THIS; THROW; TRANSIENT; TRIGGER; TRUE; TRY; UNDELETE;
    UPDATE; UPSERT; VIRTUAL; WEBSERVICE; WHEN; WHILE; WITH; WITHOUT;
}

@header {
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
}

@members {
    // Each token of the tokens section, by its name in lower case.
    private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

    static {
        List<String> names = Arrays.asList(ApexParserImpl.tokenNames);
        for (String word : ("abstract after before break catch class continue delete do else enum extends false final"
                + " finally for get global if implements inherited insert instanceof interface merge new"
                + " null on override private protected public return set sharing static super switch"
                + " testmethod this throw transient trigger true try undelete update upsert virtual"
                + " webservice when while with without").split(" ")) {
            KEYWORDS.put(word, names.indexOf(word.toUpperCase()));
        }
    }

    private final List<CompilationException> errors = new ArrayList<CompilationException>();

    /**
     * The lexer's errors, in source order; the parser hands them over with its own.
     */
    public List<CompilationException> getErrors() {
        return errors;
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        Loc loc = Loc._RealLoc(e.line, e.charPositionInLine + 1, e.index, e.index + 1);
        if (e.c == EOF) {
            errors.add(new CompilationException(loc, I18nSupport.getString("unexpected.eof")));
        } else {
            // a line break (as in an unclosed string) is shown as its escape
            String c = input.substring(e.index, e.index).replace("\n", "\\n").replace("\r", "\\r");
            errors.add(new CompilationException(loc, I18nSupport.getString("invalid.character", c)));
        }
    }
}

IDENT
    :   ('a'..'z' | '_') ('a'..'z' | '0'..'9' | '_')*
        {
            Integer keyword = KEYWORDS.get(getText().toLowerCase());
            if (keyword != null) {
                $type = keyword;
            }
        }
    ;

// Integer, long (l suffix), decimal (with a dot) and double (d suffix); the parser tells them
// apart by their text.
NUMBER
    :   DIGIT+ ('.' DIGIT+)? ('l' | 'd')?
    ;

fragment DIGIT : '0'..'9' ;

// Escapes are checked when the parser decodes the literal.
STRING
    :   '\'' ('\\' ~('\n' | '\r') | ~('\\' | '\'' | '\n' | '\r'))* '\''
    ;

WS : (' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; } ;
LINE_COMMENT : '//' ~('\n' | '\r')* { $channel = HIDDEN; } ;
COMMENT : '/*' (options { greedy = false; } : .)* '*/' { $channel = HIDDEN; } ;

LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
LBRACK : '[' ;
RBRACK : ']' ;
SEMI : ';' ;
COMMA : ',' ;
DOT : '.' ;
AT : '@' ;
ASSIGN : '=' ;
ARROW : '=>' ;
GT : '>' ;
LT : '<' ;
BANG : '!' ;
TILDE : '~' ;
QUESTION : '?' ;
COLON : ':' ;
EQ : '==' ;
TRIPLE_EQ : '===' ;
LE : '<=' ;
GE : '>=' ;
NE : '!=' ;
TRIPLE_NE : '!==' ;
ALT_NE : '<>' ;
AND : '&&' ;
OR : '||' ;
INC : '++' ;
DEC : '--' ;
PLUS : '+' ;
MINUS : '-' ;
STAR : '*' ;
SLASH : '/' ;
BITAND : '&' ;
BITOR : '|' ;
CARET : '^' ;
LSHIFT : '<<' ;
PLUS_ASSIGN : '+=' ;
MINUS_ASSIGN : '-=' ;
STAR_ASSIGN : '*=' ;
SLASH_ASSIGN : '/=' ;
AND_ASSIGN : '&=' ;
OR_ASSIGN : '|=' ;
XOR_ASSIGN : '^=' ;
LSHIFT_ASSIGN : '<<=' ;
