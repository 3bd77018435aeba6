/*
 * Holds the single PrinterFactory and prints type refs as source text. The type-ref printer and
 * the type-argument list printer refer to each other, so nested generics print recursively, for
 * example "Map<String, List<Account>>". The factory is reached through the INSTANCE field at print
 * time, after class initialization has finished.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.TypeRef;

import java.util.List;

/**
 * Gives the printer factory, and prints type refs.
 */
public final class PrinterUtil {
    private static final PrinterUtil INSTANCE = new PrinterUtil();

    /**
     * Reads TYPE_ARGUMENTS and INSTANCE only inside print, after static initialization has
     * finished, so it can refer to fields declared after it.
     */
    private static final Printer<TypeRef> TYPE_REF = new Printer<TypeRef>() {
        @Override
        public String print(TypeRef typeRef, final PrintContext ctx) {
            return typeRef.match(new TypeRef.MatchBlock<String>() {
                @Override
                public String _case(TypeRef.ClassTypeRef x) {
                    // An empty name list prints as "", because ListPrinter prints nothing for an
                    // empty list.
                    String name = INSTANCE.factory.dottedIdentifier().print(x.className, ctx);
                    return x.typeArguments instanceof Optional.Some
                            ? name + TYPE_ARGUMENTS.print(((Optional.Some<List<TypeRef>>) x.typeArguments).value, ctx)
                            : name;
                }

                @Override
                public String _case(TypeRef.ArrayTypeRef x) {
                    return print(x.heldType, ctx) + "[]";
                }
            });
        }
    };

    /**
     * Must stay after TYPE_REF, because ListPrinter.create captures the element printer when this
     * field initializes.
     */
    private static final Printer<Iterable<TypeRef>> TYPE_ARGUMENTS = ListPrinter.create(TYPE_REF, ", ", "<", ">");

    private final PrinterFactory factory = new PrinterFactory();

    private PrinterUtil() {
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }

    /**
     * Prints a type ref as Apex source spells it, e.g. "Map<String, List<Account>>", "Foo.Bar" or
     * "Integer[]".
     */
    public static String print(TypeRef typeRef) {
        // Type refs record nothing in a context, so a throwaway one is used.
        return TYPE_REF.print(typeRef, new PrintContext());
    }
}
