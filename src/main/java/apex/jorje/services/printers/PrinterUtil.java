package apex.jorje.services.printers;

import apex.jorje.data.ast.TypeRef;

/**
 * Gives the printer factory, and prints type refs.
 */
public final class PrinterUtil {
    private static final PrinterUtil INSTANCE = new PrinterUtil();

    private final PrinterFactory factory = new PrinterFactory();

    private PrinterUtil() {
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }
}
