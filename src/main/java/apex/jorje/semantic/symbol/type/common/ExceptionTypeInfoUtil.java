/*
 * Tests whether a type is an exception by asking Distance whether it can be assigned to the
 * Exception type. The three overloads differ only in which context is handed to that assignability
 * check.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class ExceptionTypeInfoUtil {

    private ExceptionTypeInfoUtil() {}

    public static boolean isException(SymbolResolver symbols, TypeInfo type) {
        return Distance.get().canAssign(symbols, type, ApexTypeInfo.EXCEPTION);
    }

    /**
     * Uses the emitter's own source file and current type.
     */
    public static boolean isException(Emitter emitter) {
        return Distance.get().canAssign(emitter.getSource(), emitter.getType(), ApexTypeInfo.EXCEPTION);
    }

    public static boolean isException(SourceFile source, TypeInfo type) {
        return Distance.get().canAssign(source, type, ApexTypeInfo.EXCEPTION);
    }
}
