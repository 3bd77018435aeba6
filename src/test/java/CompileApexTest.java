/*
 * Drives whole compilations through CompileApex, and once through an ApexCompiler built by hand.
 * It checks that classes, interfaces, enums, triggers and anonymous blocks yield bytes, and that
 * syntax and semantic errors come back with their line and column. The helpers compile a single
 * source named test. compiles also asserts an empty error list and non-null bytes before returning
 * the output, so the other tests only inspect its class name, inner outputs, methods or trigger
 * info.
 */
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.services.exception.CompilationException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * One test a job, through ApexCompiler as the example drives it.
 */
public class CompileApexTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test method, so the classes folder set in one test does
     * not reach the others.
     */
    private final CompileApex.Host host = new CompileApex.Host();

    public CompileApexTest() {
        // Account is registered for the trigger, query and loop sources below.
        host.addSObject("Account:Name");
    }

    private static SourceFile source(String text) {
        return SourceFile.builder().setName("test").setSource(text).build();
    }

    private CodeUnit compile(ApexParser.Type type, String text) {
        // Compiles a lone source and returns its only unit.
        return CompileApex.compile(Arrays.asList(source(text)), type, host).get(0);
    }

    private CompilationOutput compiles(ApexParser.Type type, String text) {
        CodeUnit unit = compile(type, text);
        // Comparing the list's text with "[]" makes a failing assertion print every error.
        assertEquals("[]", unit.getErrors().toString());
        assertNotNull(unit.getOutput().getBytes());
        return unit.getOutput();
    }

    private static String errors(CodeUnit unit) {
        return unit.getErrors().stream().map(CompilationException::getMessage)
                .collect(Collectors.joining("\n"));
    }

    @Test
    public void classCompilesToBytesWithItsMethods() {
        CompilationOutput output = compiles(ApexParser.Type.NAMED, String.join("\n",
                "public class Counter {",
                "    private Integer count = 0;",
                "    public String name { get; set; }",
                "    public Counter(String name) { this.name = name; }",
                "    public Integer add(List<Integer> values) {",
                "        for (Integer v : values) { count += v; }",
                "        for (Integer i = 0; i < 3; i++) { count++; }",
                "        Integer n = 0;",
                "        while (n < 2) { n++; }",
                "        try {",
                "            Map<String, Integer> m = new Map<String, Integer>{'a' => 1};",
                "            Set<String> s = new Set<String>{'x'};",
                "            count += m.get('a') + s.size();",
                "        } catch (Exception e) {",
                "            throw e;",
                "        } finally {",
                "            n = 0;",
                "        }",
                "        return count;",
                "    }",
                "    public class Node { public Boolean flag; }",
                "}"));
        List<String> methods = new ArrayList<>();
        // The visitor records each method name and returns null, so method bodies are not visited.
        new ClassReader(output.getBytes()).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor,
                                             String signature, String[] exceptions) {
                methods.add(name);
                return null;
            }
        }, 0);
        // The property's accessors and the constructor keep their names; methods with
        // collection parameters get a mangled one.
        assertTrue(methods.toString(), methods.containsAll(Arrays.asList("<init>", "__sfdc_name"))
                && methods.stream().anyMatch(name -> name.startsWith("add_")));
        assertEquals("Counter", new ClassReader(output.getBytes()).getClassName());
        // The nested class is the first inner output and carries the dotted Apex name, while the
        // outer class's byte code name is plain Counter.
        assertEquals("Counter.Node", output.getInnerOutputs().get(0).getType().getApexName());
    }

    @Test
    public void interfaceAndEnumCompile() {
        compiles(ApexParser.Type.NAMED, "public interface Shape { Decimal area(); }");
        compiles(ApexParser.Type.NAMED, "public enum Color { RED, GREEN }");
    }

    @Test
    public void triggerCompilesWithItsObjectAndUsages() {
        CompilationOutput output = compiles(ApexParser.Type.NAMED, String.join("\n",
                "trigger Touch on Account (before insert, after update) {",
                "    for (Account a : Trigger.new) { a.Name = 'x'; }",
                "}"));
        assertEquals("Account", output.getTriggerInfo().getEntityTypeInfo().getApexName());
        // Usages come back in the order they were written.
        assertEquals(Arrays.asList(TriggerUsage.BEFORE_INSERT, TriggerUsage.AFTER_UPDATE),
                output.getTriggerInfo().getUsages());
    }

    @Test
    public void unsupportedAndRepeatedTriggerUsagesAreReportedWhereWritten() {
        // Both errors are reported. "before" sits at column 23, after the 22 characters of
        // "trigger T on Account (". The repeated "after insert" starts 31 characters later, at
        // column 54.
        assertEquals("line 1, column 23: Before undelete is not supported.\n"
                + "line 1, column 54: duplicate: AFTER_INSERT",
                errors(compile(ApexParser.Type.NAMED,
                        "trigger T on Account (before undelete, after insert, after insert) { }")));
    }

    @Test
    public void anonymousBlockCompiles() {
        // This source has top-level statements, so it needs the ANONYMOUS parser type.
        compiles(ApexParser.Type.ANONYMOUS, "Integer i = 1;\ni = i + 2;");
    }

    @Test
    public void syntaxErrorIsReportedWithItsPlace() {
        CodeUnit unit = compile(ApexParser.Type.NAMED,
                "public class Broken {\n    public void m() {\n        Integer x = ;\n    }\n}");
        // Column 21 is the ';', because 8 spaces and "Integer x = " fill columns 1 to 20.
        assertEquals("line 3, column 21: Unexpected token ';'.", errors(unit));
    }

    @Test
    public void semanticErrorsAreReportedAndTheFirstIsThrown() {
        String text = "public class Bad {\n    public void m() {\n        Integer x = 'a';\n"
                + "        y = 1;\n    }\n}";
        // Compilation continues after the first semantic error, so both errors appear in source
        // order.
        assertEquals("line 3, column 17: Illegal conversion from String to Integer\n"
                + "line 4, column 9: Variable does not exist: y",
                errors(compile(ApexParser.Type.NAMED, text)));
        // Built directly, with a NoAccess object as the third input. compileThrowErrors throws the
        // first error instead of returning units, and fail() catches the case where it does not
        // throw.
        ApexCompiler compiler = ApexCompiler.builder()
                .setInput(new CompilationInput(Arrays.asList(source(text)), host,
                        new CompileApex.NoAccess()))
                .build();
        try {
            compiler.compileThrowErrors();
            fail();
        } catch (CompilationException e) {
            assertEquals("line 3, column 17: Illegal conversion from String to Integer",
                    e.getMessage());
        }
    }

    @Test
    public void queryInLoopAndSearchCompile() {
        // A query with a bind drives a loop, and a search with a bind is stored as a
        // List<List<SObject>>.
        compiles(ApexParser.Type.NAMED, String.join("\n",
                "public class Q {",
                "    public Integer m(String n) {",
                "        Integer c = 0;",
                "        for (Account a : [SELECT Id, Name FROM Account WHERE Name = :n]) {",
                "            a.Name = n;",
                "            c++;",
                "        }",
                "        List<List<SObject>> r = [FIND :n IN ALL FIELDS RETURNING Account(Name)];",
                "        return c;",
                "    }",
                "}"));
    }

    @Test
    public void classUsesAClassHandedInByTheHost() throws Exception {
        // User1 compiles only if the Helper written into this folder is found through
        // host.classes. The temporary folder rule creates the folder before the test and deletes
        // it afterwards.
        host.classes = folder.getRoot().toPath();
        Files.write(host.classes.resolve("Helper.cls"),
                "public class Helper { public Integer two() { return 2; } }".getBytes("UTF-8"));
        compiles(ApexParser.Type.NAMED,
                "public class User1 { public Integer m() { return new Helper().two(); } }");
    }
}
