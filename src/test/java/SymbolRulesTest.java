/*
 * Checks modifier, version, generic, interface and trigger-variable rules by compiling Apex and
 * comparing every error message, joined by newlines. Each expected string therefore lists the
 * errors in the order they are reported. One host, which knows Account, serves all tests. errors
 * can compile under a chosen API version, and the varargs overload uses Version.CURRENT.
 */
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the symbol classes that only show through compiling Apex.
 */
public class SymbolRulesTest {
    private final CompileApex.Host host = new CompileApex.Host();

    public SymbolRulesTest() {
        host.addSObject("Account:Name");
    }

    private String errors(Version version, String... lines) {
        // The version is set on the source itself, so it selects which rules apply to that source.
        SourceFile source = SourceFile.builder().setName("t").setVersion(version)
                .setSource(String.join("\n", lines)).build();
        CodeUnit unit = CompileApex.compile(Arrays.asList(source), ApexParser.Type.NAMED, host).get(0);
        return unit.getErrors().stream().map(CompilationException::getMessage)
                .collect(Collectors.joining("\n"));
    }

    private String errors(String... lines) {
        return errors(Version.CURRENT, lines);
    }

    @Test
    public void modifierRules() {
        assertEquals("line 1, column 14: the enclosing type of class with global on class requires global.\n"
                + "line 2, column 17: the defining type for global on method requires global.\n"
                + "line 3, column 20: Protected methods are only allowed in virtual or abstract classes,"
                + " or when overriding.\n"
                + "line 4, column 19: the defining type for abstract on method requires abstract.\n"
                + "line 5, column 21: testMethod on method requires static.", errors(
                "public class P {",
                "    global void g() { }",
                "    protected void p() { }",
                "    abstract void a();",
                "    testMethod void tm() { }",
                "    global class Nested { }",
                "}"));
        // The same modifiers where their rules hold; interface methods are abstract and need no
        // abstract interface.
        assertEquals("", errors(
                "global virtual class Q {",
                "    protected void p() { }",
                "    global Integer f;",
                "    webService static Integer w(Integer i) { return i; }",
                "    static testMethod void tm() { }",
                "    global class Nested { global void g() { } }",
                "}"));
        // Interface methods count as abstract without the keyword.
        assertEquals("", errors("global interface I { void m(); }"));
        // WebServiceContextRule cannot take a type, nor TestContextRule a field: the hard rules
        // must stop them first.
        assertEquals("line 1, column 37: testMethod is not allowed on field.",
                errors("public class F { testMethod Integer f; }"));
        // testMethod is refused at the field name, column 37, and webService is refused on a
        // class.
        assertEquals("line 1, column 25: webService is not allowed on class.",
                errors("public webService class W { }"));
    }

    @Test
    public void multipleScopesAreAnErrorFromV172() {
        String[] source = {"public class S {", "    public private Integer x;", "}"};
        // From V172 on, two scope keywords are an error, reported at the field name, column 28;
        // V170 accepts the same source.
        assertEquals("line 2, column 28: A declaration can have only one of global, public and private.",
                errors(Version.V172, source));
        assertEquals("", errors(Version.V170, source));
    }

    @Test
    public void parameterizedMethodsTakeTheirArguments() {
        assertEquals("line 6, column 16: Illegal conversion from Integer to String", errors(
                "public class G {",
                "    void m() {",
                "        Map<String, List<Integer>> m = new Map<String, List<Integer>>();",
                "        List<Integer> l = m.get('a');",
                "        Integer i = l.get(0);",
                "        String s = m.get('a').get(0);",
                "    }",
                "}"));
    }

    @Test
    public void aClassImplementsTheInterfacesOfItsSuperclass() {
        assertEquals("line 4, column 12: Class P.B must implement the interface method: m()Ljava/lang/Integer;", errors(
                "public class P {",
                "    public interface I { Integer m(); }",
                "    public abstract class A implements I { }",
                "    public class B extends A { }",
                "}"));
    }

    @Test
    public void triggerVariablesHaveTheirTypes() {
        // The four earlier trigger variables accept their declared types; only assigning the
        // Integer size to a String fails.
        assertEquals("line 6, column 12: Illegal conversion from Integer to String", errors(
                "trigger T on Account (before insert) {",
                "    Integer n = Trigger.size;",
                "    Boolean b = Trigger.isInsert;",
                "    List<Account> news = Trigger.new;",
                "    Map<Id, Account> olds = Trigger.oldMap;",
                "    String s = Trigger.size;",
                "}"));
    }
}
