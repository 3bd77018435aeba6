/*
 * Checks that the printers turn AST type references and dotted identifiers back into Apex source
 * text, and checks the message format of CompilationException. The helpers build ClassTypeRef
 * nodes from plain names, all with synthetic locations.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.exception.CompilationException;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PrintersTest {
    /**
     * All tests share one factory taken from the PrinterUtil instance.
     */
    private static final PrinterFactory FACTORY = PrinterUtil.get().getFactory();

    @Test
    public void typeRefsPrintAsApexSource() {
        // The nested List shows that type arguments print recursively, separated by a comma and a
        // space.
        TypeRef map = type(Arrays.asList(type("String"), type(Collections.singletonList(type("Account")), "List")), "Map");
        assertEquals("Map<String, List<Account>>", PrinterUtil.print(map));
        // A dotted name without arguments, followed by [] for the array.
        assertEquals("Foo.Bar[]", PrinterUtil.print(TypeRef._ArrayTypeRef(type("Foo", "Bar"))));
    }

    @Test
    public void identifiersPrintAsWrittenJoinedByDots() {
        List<Identifier> names = Arrays.asList(id("java"), id("lang"), id("String"));
        assertEquals("java.lang.String", FACTORY.dottedIdentifier().print(names, new PrintContext()));
    }

    @Test
    public void locationsPrintAsLineAndColumn() {
        Loc loc = Loc._RealLoc(3, 7, 40, 43);
        // The line and column are put in front of the message; offsets 40 and 43 do not appear.
        assertEquals("line 3, column 7: Unexpected token 'foo'.",
                new CompilationException(loc, "Unexpected token 'foo'.").getMessage());
    }

    private static Identifier id(String value) {
        return Identifier._Identifier(Loc._SyntheticLoc(), value);
    }

    private static TypeRef type(String... names) {
        // Null arguments mean no type-argument list, so the type prints without angle brackets.
        return type(null, names);
    }

    private static TypeRef type(List<TypeRef> arguments, String... names) {
        Identifier[] ids = new Identifier[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = id(names[i]);
        }
        // Each name becomes one identifier segment; a null list maps to None and any other list to
        // Some.
        return TypeRef._ClassTypeRef(Arrays.asList(ids),
                arguments == null ? Optional.<List<TypeRef>>_None() : Optional._Some(arguments),
                Optional.<JavaRef>_None());
    }
}
