/*
 * Compiles small Apex sources through CompileApex against one host and checks either the joined
 * error messages or the generated byte code, which it reads back with ASM. The helpers build on
 * one another. compile names each source. errors and errorsInM turn the first unit's errors into
 * one string. classOf asserts that there are no errors and then finds one generated class. method
 * and calls pick a method by its name plus descriptor and list its constants and calls. The byte
 * code assertions therefore depend on exact instruction order, and the error assertions depend on
 * exact columns.
 */
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.services.exception.CompilationException;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules that modifiers, annotations, local declarations, loop inits, bridges and system mode
 * carry, through the compiler.
 */
public class AstRulesTest {
    private final CompileApex.Host host = new CompileApex.Host();

    public AstRulesTest() {
        // Registers Account before any test runs, so the sources below can insert it and use it as
        // a parameter type.
        host.addSObject("Account:Name");
    }

    private List<CodeUnit> compile(String... texts) {
        List<SourceFile> sources = new ArrayList<>();
        for (String text : texts) {
            // The name comes from the list size before the add, so the sources are named t0, t1
            // and so on, in argument order.
            sources.add(SourceFile.builder().setName("t" + sources.size()).setSource(text).build());
        }
        // All sources compile together as named units. classOf relies on the returned units coming
        // back in source order.
        return CompileApex.compile(sources, ApexParser.Type.NAMED, host);
    }

    private String errors(String text) {
        // Only the first unit's errors are read. Messages are joined by newlines, so an empty
        // string means the source compiled cleanly.
        return compile(text).get(0).getErrors().stream().map(CompilationException::getMessage)
                .collect(Collectors.joining("\n"));
    }

    /**
     * The wrapper text before the body is 35 characters, so the body starts at column 36. In "x =
     * 1; Integer x = 2;", for example, the undeclared x is reported at column 36.
     */
    private String errorsInM(String body) {
        return errors("public class A { public void m() { " + body + " } }");
    }

    /** The class of the given byte code name that the last source compiles to. */
    private ClassNode classOf(String name, String... texts) {
        // Earlier sources only supply types, such as a superclass. Only the last unit is
        // inspected, and it must have no errors.
        CodeUnit unit = compile(texts).get(texts.length - 1);
        assertEquals("[]", unit.getErrors().toString());
        // Inner classes are separate outputs and are searched first; the outer class is appended
        // last. Names are byte code names, so a nested class is found as "A$B".
        List<CompilationOutput> outputs = new ArrayList<>(unit.getOutput().getInnerOutputs());
        outputs.add(unit.getOutput());
        for (CompilationOutput output : outputs) {
            ClassNode node = new ClassNode();
            // The walkers below skip instructions with a negative opcode, which are the label,
            // line and frame nodes in the list.
            new ClassReader(output.getBytes()).accept(node, 0);
            if (node.name.equals(name)) {
                return node;
            }
        }
        // The message is the byte code name that was not found.
        throw new AssertionError(name);
    }

    private static MethodNode method(ClassNode node, String nameAndDesc) {
        for (MethodNode method : node.methods) {
            // Matches the name and descriptor joined together, for example "f()V" or
            // "get()Ljava/lang/Object;". This tells apart overloads and bridge methods that share
            // a name.
            if ((method.name + method.desc).equals(nameAndDesc)) {
                return method;
            }
        }
        throw new AssertionError(nameAndDesc + " not in " + node.name);
    }

    /** The method's string constants and the names it calls, in order. */
    private static String calls(ClassNode node, String nameAndDesc) {
        StringBuilder calls = new StringBuilder();
        for (AbstractInsnNode insn : method(node, nameAndDesc).instructions) {
            // Each constant becomes a space followed by its value in single quotes, and each call
            // becomes a space followed by the bare method name. All other instructions are
            // dropped, so loading 'C' and then calling push gives " 'C' push".
            if (insn instanceof LdcInsnNode) {
                calls.append(" '").append(((LdcInsnNode) insn).cst).append("'");
            } else if (insn instanceof MethodInsnNode) {
                calls.append(' ').append(((MethodInsnNode) insn).name);
            }
        }
        return calls.toString();
    }

    @Test
    public void repeatedKeywordsAndAnnotationsAreDuplicates() {
        // Both duplicates are reported at the method name, columns 37 and 46, not at the repeated
        // keyword. isTest and IsTest count as the same annotation.
        assertEquals("line 1, column 37: Duplicate modifier: public",
                errors("public class A { public public void m() {} }"));
        assertEquals("line 1, column 46: Duplicate modifier: isTest",
                errors("public class A { @isTest @IsTest static void m() {} }"));
    }

    @Test
    public void annotationNamesParametersAndValuesAreChecked() {
        // Column 18 is the '@' of the annotation, and column 26 is the parameter name just after
        // "@Future(". CALLOUT matches the callout parameter despite its case; only its string
        // value is refused.
        assertEquals("line 1, column 18: Annotation does not exist: Foo",
                errors("public class A { @Foo public void m() {} }"));
        assertEquals("line 1, column 26: Annotation future has no parameter bogus.",
                errors("public class A { @Future(bogus=true) public static void m() {} }"));
        assertEquals("line 1, column 26: Parameter callout of annotation future must be of type boolean.",
                errors("public class A { @Future(CALLOUT='x') public static void m() {} }"));
        assertEquals("line 1, column 1: Annotation restResource requires the parameter urlMapping.",
                errors("@RestResource global class A { }"));
    }

    @Test
    public void placementAndContextRulesReadTheResolvedModifiers() {
        // Placement errors are reported at the method name: column 38 here, and column 48 below,
        // where the parameter error comes before the return-type error.
        assertEquals("line 1, column 38: future on method requires static.",
                errors("public class A { @Future public void m() {} }"));
        assertEquals("line 1, column 48: A method with future cannot have a parameter of type Account.\n"
                + "line 1, column 48: A method with future cannot return type Integer.",
                errors("public class A { @Future public static Integer m(Account a) { return 1; } }"));
        assertEquals("", errors("global class A { @RemoteAction global static void r(String s) {} }"));
    }

    @Test
    public void seeAllDataIsRefusedOnlyBesideATestSetupMethod() {
        // The class is the same in both cases. Only the added TestSetup method changes the result,
        // and that error carries no location.
        String test = "@isTest(SeeAllData=true) private class T { @isTest static void t() {} ";
        assertEquals("", errors(test + "}"));
        assertEquals("no location: A class with test setup methods cannot use SeeAllData.",
                errors(test + "@TestSetup static void s() {} }"));
    }

    @Test
    public void annotationsAndTheirDefaultsAreWrittenIntoTheModifiersAnnotation() {
        ClassNode node = classOf("A", "public class A { @Future(delay=5) public static void f() {} }");
        // Values alternate between key and value. The callout default, false, is written even
        // though only delay was given, and the public and static modifiers sit in the same list.
        assertEquals("[future, true, future.delay, 5, future.callout, false, public, true, static, true]",
                method(node, "f()V").visibleAnnotations.get(0).values.toString());
    }

    @Test
    public void localsAreDeclaredWhereWrittenAndOnlyOnce() {
        // Column 59 is the second x: the body starts at column 36, and "Integer x = 1; Integer "
        // is 23 characters long.
        assertEquals("line 1, column 59: Duplicate variable: x",
                errorsInM("Integer x = 1; Integer x = 2;"));
        assertEquals("line 1, column 36: Variable does not exist: x",
                errorsInM("x = 1; Integer x = 2;"));
        // the initializer runs before its own local exists
        assertEquals("line 1, column 48: Variable does not exist: x",
                errorsInM("Integer x = x + 1;"));
        // only the initial store of a final local skips the runtime check
        ClassNode node = classOf("A", "public class A { public void m() { final Integer x = 1; x = 2; } }");
        // Splitting with limit -1 keeps a trailing empty piece, so the number of pieces minus one
        // counts every " checkFinal", even one at the very end. Exactly one means only x = 2 is
        // checked.
        assertEquals(1, calls(node, "m()V").split(" checkFinal", -1).length - 1);
    }

    @Test
    public void loopVariablesLiveInTheLoop() {
        // a C-style init declares its local inside the loop only
        assertEquals("line 1, column 71: Variable does not exist: i",
                errorsInM("for (Integer i = 0; i < 3; i++) {} i = 1;"));
        // Assigning locals that were declared earlier in a multi-part init must compile; classOf
        // asserts that there are no errors.
        classOf("A", "public class A { public void m() { Integer i, j; for (i = 0, j = 1; i < j; i++) {} } }");
        // A foreach variable may not reuse a name already declared in the method, and its type
        // must be able to hold the collection's element type.
        assertEquals("line 1, column 64: Duplicate variable: i",
                errorsInM("Integer i = 0; for (Integer i : new List<Integer>()) {}"));
        assertEquals("line 1, column 74: Loop variable of type String cannot hold elements of type Integer.",
                errorsInM("for (String s : new List<Integer>{1}) {}"));
    }

    @Test
    public void bridgesForwardToTheUserMethods() {
        ClassNode b = classOf("A$B", "public class A { public interface I { Object get(); }"
                + " public class B implements I { public String get() { return 'x'; }"
                + " public Boolean equals(Object o) { return true; } public Integer hashCode() { return 1; } } }");
        // Each bridge calls only the user method it forwards to. The Boolean and Integer results
        // are unboxed with booleanValue and intValue so that equals and hashCode can return
        // boolean and int.
        assertEquals(" get", calls(b, "get()Ljava/lang/Object;"));
        assertEquals(" equals booleanValue", calls(b, "equals(Ljava/lang/Object;)Z"));
        assertEquals(" hashCode intValue", calls(b, "hashCode()I"));
    }

    @Test
    public void propertiesAreReadAndWrittenThroughTheirAccessors() {
        ClassNode node = classOf("A",
                "public class A { public Integer p { get; private set; } public void m() { p = p + 1; } }");
        List<String> accessors = new ArrayList<>();
        for (AbstractInsnNode insn : method(node, "m()V").instructions) {
            // The getter and setter share the name __sfdc_p and differ only in descriptor. p = p +
            // 1 must read before it writes, so the getter's descriptor comes first.
            if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).name.equals("__sfdc_p")) {
                accessors.add(((MethodInsnNode) insn).desc);
            }
        }
        assertEquals("[()Ljava/lang/Integer;, (Ljava/lang/Integer;)V]", accessors.toString());
        // the setter of an unqualified store gets this beneath the value
        List<Integer> opcodes = new ArrayList<>();
        // Collects real opcodes up to the first accessor call. In this m that call is the setter,
        // because p is only written there.
        for (AbstractInsnNode insn : method(classOf("A",
                "public class A { public Integer p { get; set; } public void m() { p = 5; } }"), "m()V").instructions) {
            if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).name.equals("__sfdc_p")) {
                break;
            } else if (insn.getOpcode() >= 0) {
                opcodes.add(insn.getOpcode());
            }
        }
        // The value is pushed first. ALOAD then loads this on top of it, and SWAP moves this
        // beneath the value, which is the order the setter call needs for its receiver and
        // argument.
        assertEquals(Arrays.asList(Opcodes.ALOAD, Opcodes.SWAP), opcodes.subList(opcodes.size() - 2, opcodes.size()));
    }

    @Test
    public void listElementsUpdatedInsideAnExpressionLeaveTheirValueBeneathListAndIndex() {
        MethodNode m = method(classOf("A", "public class A { public void m(List<Integer> a) {"
                + " Integer x = (a[0] += 2); Integer y = ++a[0]; Integer z = a[0]--; } }"),
                "m_rvoid_0List$$lInteger$$r(Lcom/salesforce/api/fast/List;)V");
        int copies = 0;
        for (AbstractInsnNode insn : m.instructions) {
            // DUP_X2 turns list, index, value into value, list, index, value, leaving a copy for
            // the enclosing expression. There is one each for +=, prefix ++ and postfix --, hence
            // 3.
            copies += insn.getOpcode() == Opcodes.DUP_X2 ? 1 : 0;
        }
        assertEquals(3, copies);
    }

    @Test
    public void aReturnRunsTheFinallyOfEveryEnclosingTryOnce() {
        MethodNode m = method(classOf("A", "public class A { public Integer m() { try { try { try { return 1; }"
                + " finally { } } catch (Exception e) { } } finally { } return 0; } }"), "m()Ljava/lang/Integer;");
        int jumps = 0;
        // Walks from the first instruction to the first ARETURN, so only jumps placed before that
        // return are counted.
        for (AbstractInsnNode insn = m.instructions.getFirst(); insn.getOpcode() != Opcodes.ARETURN;
                insn = insn.getNext()) {
            if (insn.getOpcode() == Opcodes.JSR) {
                // each jump enters a finally subroutine, which first stores its return address
                AbstractInsnNode target = ((JumpInsnNode) insn).label;
                // Labels, line numbers and frames have negative opcodes and are skipped, to reach
                // the subroutine's first real instruction.
                while (target.getOpcode() < 0) {
                    target = target.getNext();
                }
                assertEquals(Opcodes.ASTORE, target.getOpcode());
                jumps++;
            }
        }
        // the two finally blocks and the system mode's
        assertEquals(3, jumps);
    }

    @Test
    public void enumValueOfLooksUpTheBaseEnum() {
        List<String> lookups = new ArrayList<>();
        for (AbstractInsnNode insn : method(classOf("Color", "public enum Color { RED }"),
                "valueOf(Ljava/lang/String;)LColor;").instructions) {
            // Only calls owned by java/lang/Enum are kept. Exactly one must appear: Enum.valueOf,
            // which takes a Class and the name.
            if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals("java/lang/Enum")) {
                lookups.add(((MethodInsnNode) insn).desc);
            }
        }
        assertEquals("[(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Enum;]", lookups.toString());
    }

    @Test
    public void methodsRunInTheSharingModeTheirClassInheritsAndReportProfiling() {
        // S is compiled first so that C's superclass and its sharing keyword are known; only C is
        // inspected.
        ClassNode c = classOf("C", "public with sharing virtual class S { }",
                "public class C extends S { public void m() { insert new Account(); } }");
        String calls = calls(c, "m()V");
        // String.matches must match the whole string, so the pattern fixes the order of calls. The
        // class name and sharing mode are pushed before the system mode starts. The DML is
        // profiled as 'Insert: Account' before insertFromDML runs. popSystemModeInherit is the
        // last call.
        assertTrue(calls, calls.matches(" 'C' .* 'WITH_SHARING' pushSystemModeInherit setupTestLimits .*"
                + " 'DML' 'Insert: Account' setProfilingInfo insertFromDML popSystemModeInherit"));
        // A class with no sharing keyword and no superclass pushes 'INHERIT' instead.
        assertTrue(calls(classOf("P", "public class P { public void m() {} }"), "m()V")
                .contains(" 'INHERIT' pushSystemModeInherit "));
    }
}
