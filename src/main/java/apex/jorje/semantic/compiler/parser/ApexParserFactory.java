/*
 * Maps each ApexParser.Type to its singleton parser.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.exception.UnreachableCodeException;

public class ApexParserFactory {
    public static ApexParser get(ApexParser.Type compilationUnitType) {
        switch(compilationUnitType) {
            case ANONYMOUS:
                return AnonymousParser.INSTANCE;
            case NAMED:
                return NamedParser.INSTANCE;
        }

        // Reached only by a Type constant that has no case above. A null type fails at the switch
        // instead.
        throw new UnreachableCodeException();
    }
}
