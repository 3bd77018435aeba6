/*
 * Parses Apex text directly through ApexLexerImpl and ApexParserImpl and inspects the resulting
 * trees. It covers class, interface, enum and trigger units, anonymous blocks, operator nesting,
 * dotted names, syntax errors and SOQL/SOSL parts. Each helper builds a new parser and stores it
 * in the parser field, so a test reads getParseErrors for the source it parsed last. unit and
 * broken leave error checks to the caller, while anonymous demands that there be none.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.soql.QueryPart;
import apex.jorje.services.exception.CompilationException;

import java.util.List;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApexParserImplTest {

    /**
     * Set by each parse helper and read afterwards for its parse errors.
     */
    private ApexParserImpl parser;

    private CompilationUnit unit(String source) throws RecognitionException {
        // Keywords written in upper case, such as PUBLIC and IF below, still parse without errors
        // through this stream.
        parser = new ApexParserImpl(new CommonTokenStream(new ApexLexerImpl(CaseInsensitiveReaderStream.create(source))));
        return parser.compilationUnit();
    }

    private List<BlockMember> anonymous(String source) throws RecognitionException {
        parser = new ApexParserImpl(new CommonTokenStream(new ApexLexerImpl(CaseInsensitiveReaderStream.create(source))));
        List<BlockMember> members = ((CompilationUnit.AnonymousBlockUnit) parser.anonymousBlockUnit()).members;
        // Any parse error fails here, so tests that use expr or anonymous see only trees that
        // parsed without errors.
        assertEquals(0, parser.getParseErrors().size());
        return members;
    }

    /** The expression of the statement of an anonymous block made of one expression statement. */
    private Expr expr(String source) throws RecognitionException {
        // Takes the first member as a statement member holding an expression statement; any other
        // shape fails with a cast error.
        return ((Stmnt.ExpressionStmnt) ((BlockMember.StmntBlockMember) anonymous(source).get(0)).stmnt).expr;
    }

    @Test
    public void classWithMembers() throws RecognitionException {
        ClassDecl decl = ((CompilationUnit.ClassDeclUnit) unit("@isTest(SeeAllData=true)\n"
                + "PUBLIC with sharing class Foo extends Bar {\n"
                + "    Integer count = 1, other;\n"
                + "    public String name { get; private set; }\n"
                + "    static { count = 2; }\n"
                + "    Foo(Integer c) { count = c; }\n"
                + "    void run() { return; }\n"
                + "}")).body;
        assertEquals(0, parser.getParseErrors().size());
        assertEquals("Foo", decl.name.value);
        assertEquals(Loc._RealLoc(2, 21, 45, 50), decl.loc);
        // Modifiers keep their written order: the annotation, then public at index 1, then with
        // sharing.
        assertTrue(decl.modifiers.get(0) instanceof apex.jorje.data.ast.Modifier.Annotation);
        assertTrue(decl.modifiers.get(2) instanceof apex.jorje.data.ast.Modifier.WithSharingModifier);
        List<BlockMember> members = decl.members.values;
        VariableDecls field = ((BlockMember.FieldMember) members.get(0)).variableDecls;
        // One field member holds both count and other.
        assertEquals(2, field.decls.size());
        PropertyDecl property = ((BlockMember.PropertyMember) members.get(1)).propertyDecl;
        // Both accessors are present, even though the setter is private.
        assertTrue(property.getter instanceof Optional.Some && property.setter instanceof Optional.Some);
        assertTrue(members.get(2) instanceof BlockMember.StaticStmntBlockMember);
        MethodDecl constructor = ((BlockMember.MethodMember) members.get(3)).methodDecl;
        // A constructor has no return type, which tells it apart from the method below.
        assertTrue(constructor.type instanceof Optional.None);
        MethodDecl method = ((BlockMember.MethodMember) members.get(4)).methodDecl;
        // void is kept as a class type named void.
        assertEquals("void", ((apex.jorje.data.ast.TypeRef.ClassTypeRef) ((Optional.Some<apex.jorje.data.ast.TypeRef>) method.type).value).className.get(0).value);
    }

    @Test
    public void interfaceEnumAndTrigger() throws RecognitionException {
        CompilationUnit.InterfaceDeclUnit i = (CompilationUnit.InterfaceDeclUnit) unit("public interface I { Integer m(String s); }");
        MethodDecl m = ((BlockMember.MethodMember) i.body.members.values.get(0)).methodDecl;
        // An interface method has no body.
        assertTrue(m.stmnt instanceof Optional.None);
        assertEquals(1, m.formalParameters.values.size());

        CompilationUnit.EnumDeclUnit e = (CompilationUnit.EnumDeclUnit) unit("enum Color { RED, GREEN }");
        // Enum constants are plain identifiers, kept in written order.
        assertEquals("GREEN", e.body.members.values.get(1).value);

        CompilationUnit.TriggerDeclUnit t = (CompilationUnit.TriggerDeclUnit) unit(
                "trigger T on Account (before insert, after update) { for (Account a : Trigger.new) { } }");
        assertEquals(0, parser.getParseErrors().size());
        assertEquals("Account", t.target.value);
        assertTrue(t.usages.values.get(0).when instanceof TriggerWhen.TriggerBefore);
        assertTrue(t.usages.values.get(1).action instanceof TriggerAction.TriggerUpdate);
        Stmnt.ForLoop loop = (Stmnt.ForLoop) ((BlockMember.StmntBlockMember) t.members.values.get(0)).stmnt;
        Expr list = ((apex.jorje.data.ast.ForControl.EnhancedForControl) loop.forControl).init.expr;
        // Trigger.new becomes a TriggerVariableExpr named new, not a dotted variable.
        assertEquals("new", ((Expr.TriggerVariableExpr) list).variable.value);
    }

    @Test
    public void anonymousBlock() throws RecognitionException {
        // Top-level declarations become field members and a method declaration becomes a method
        // member, alongside plain statements.
        List<BlockMember> members = anonymous("Integer i = 0;\nIF (i > 0) { i++; }\nstatic void foo() { }\n"
                + "String s = 'a\\'b\\u0041';");
        assertTrue(members.get(0) instanceof BlockMember.FieldMember);
        assertTrue(((BlockMember.StmntBlockMember) members.get(1)).stmnt instanceof Stmnt.IfElseBlock);
        assertTrue(members.get(2) instanceof BlockMember.MethodMember);
        Expr value = ((Optional.Some<Expr>) ((BlockMember.FieldMember) members.get(3)).variableDecls.decls.get(0).assignment).value;
        assertEquals("a'bA", ((Literal.StringLiteral) ((Expr.LiteralExpr) value).literal).literal);
    }

    @Test
    public void operatorPrecedence() throws RecognitionException {
        // a = b || c && d == e + f * -g
        Expr.AssignmentExpr assign = (Expr.AssignmentExpr) expr("a = b || c && d == e + f * -g;");
        // Each tighter operator sits in the right operand of the looser one, so following right
        // leads from || down to the unary minus.
        Expr.BooleanExpr or = (Expr.BooleanExpr) assign.right;
        assertTrue(or.op instanceof BooleanOp.Or);
        Expr.BooleanExpr and = (Expr.BooleanExpr) or.right;
        assertTrue(and.op instanceof BooleanOp.And);
        Expr.BooleanExpr equal = (Expr.BooleanExpr) and.right;
        assertTrue(equal.op instanceof BooleanOp.DoubleEqual);
        Expr.BinaryExpr plus = (Expr.BinaryExpr) equal.right;
        assertTrue(plus.op instanceof BinaryOp.Addition);
        Expr.BinaryExpr times = (Expr.BinaryExpr) plus.right;
        assertTrue(times.op instanceof BinaryOp.Multiplication);
        assertTrue(((Expr.PrefixExpr) times.right).op instanceof PrefixOp.Negative);
    }

    @Test
    public void dottedExpressions() throws RecognitionException {
        Expr.VariableExpr names = (Expr.VariableExpr) expr("a.b.c;");
        // A chain of plain names is one VariableExpr with three names and no receiver.
        assertEquals(3, names.names.size());
        assertTrue(names.dottedExpr instanceof Optional.None);

        Expr.VariableExpr afterCall = (Expr.VariableExpr) expr("foo(1).bar;");
        // After a call, the following names hang off a receiver whose expression is the foo call.
        Expr receiver = ((Optional.Some<apex.jorje.data.ast.DottedExpr>) afterCall.dottedExpr).value.expr;
        assertEquals("foo", ((Expr.MethodCallExpr) receiver).names.get(0).value);

        Expr.MethodCallExpr onThis = (Expr.MethodCallExpr) expr("this.x.y();");
        // this is kept as the receiver, and the call's names are x and y.
        assertEquals(2, onThis.names.size());
        assertTrue(((Optional.Some<apex.jorje.data.ast.DottedExpr>) onThis.dottedExpr).value.expr instanceof Expr.ThisVariableExpr);
    }

    @Test
    public void syntaxError() throws RecognitionException {
        CompilationUnit unit = unit("public class A {\n    void m() {\n        Integer x = ;\n    }\n}");
        assertTrue(unit instanceof CompilationUnit.ClassDeclUnit);
        CompilationException error = parser.getParseErrors().get(0);
        assertEquals(Loc._RealLoc(3, 21, 52, 53), error.getLoc());
        assertEquals("Unexpected token ';'.", error.getError());

        // A lone brace gives an invalid unit rather than an exception.
        assertTrue(unit("}") instanceof CompilationUnit.InvalidDeclUnit);
        unit("trigger T on Account (before insert) { } x = 1;");
        // Text after a complete trigger body is reported at its first token.
        assertEquals("Unexpected token 'x'.", parser.getParseErrors().get(0).getError());
    }

    /** After a syntax error the tree holds nulls only where the compiler skips them. */
    @Test
    public void syntaxErrorsLeaveOnlyNullsTheCompilerSkips() throws RecognitionException {
        // Each broken expression keeps the part that parsed and holds null where parsing failed.
        // The cases are a query missing FROM, a doubled dot and a dangling dot after a unary
        // operand.
        assertEquals(null, ((Expr.AssignmentExpr) brokenExpr("x = [SELECT Id Account];", "Missing 'FROM' at ']'.")).right);
        assertEquals(null, brokenExpr("x = Trigger..new;", "Unexpected token '.'."));
        assertEquals(null, ((Expr.AssignmentExpr) brokenExpr("x = -a.;", "Unexpected token ';'.")).right);
        // "x > = 1" stops after x, leaving a plain variable expression.
        assertTrue(brokenExpr("x > = 1;", "Unexpected token '='.") instanceof Expr.VariableExpr);
        Stmnt.ForLoop loop = (Stmnt.ForLoop) ((BlockMember.StmntBlockMember) broken("for (Account a : l)) { }",
                "Unexpected token ')'.").get(0)).stmnt;
        // The loop is kept, but without a body.
        assertTrue(loop.stmnt instanceof Optional.None);
        // a declaration whose name did not parse is left out
        assertTrue(broken("class { }", "Unexpected token '{'.").get(0) instanceof BlockMember.StmntBlockMember);
        // A declaration list with an empty entry is dropped as a whole.
        assertTrue(broken("Integer i = 1,, j;", "Unexpected token ','.").isEmpty());
    }

    private List<BlockMember> broken(String source, String error) throws RecognitionException {
        parser = new ApexParserImpl(new CommonTokenStream(new ApexLexerImpl(CaseInsensitiveReaderStream.create(source))));
        List<BlockMember> members = ((CompilationUnit.AnonymousBlockUnit) parser.anonymousBlockUnit()).members;
        // Only the first error is compared; later errors are allowed.
        assertEquals(error, parser.getParseErrors().get(0).getError());
        return members;
    }

    private Expr brokenExpr(String source, String error) throws RecognitionException {
        return ((Stmnt.ExpressionStmnt) ((BlockMember.StmntBlockMember) broken(source, error).get(0)).stmnt).expr;
    }

    @Test
    public void soqlWithBinds() throws RecognitionException {
        Expr.SoqlExpr soql = (Expr.SoqlExpr) expr(
                "[SELECT Id FROM Account WHERE Name = :name AND CreatedDate = LAST_N_DAYS:30 AND Id IN :ids];");
        // rawQuery is the text between the brackets.
        assertEquals("SELECT Id FROM Account WHERE Name = :name AND CreatedDate = LAST_N_DAYS:30 AND Id IN :ids",
                soql.rawQuery);
        assertEquals("Account", soql.query.from.field.value);
        List<QueryPart> parts = soql.query.parts;
        // Parts alternate between text and bind. :name and :ids become binds, while the colon in
        // LAST_N_DAYS:30 stays in the text.
        assertEquals(4, parts.size());
        assertEquals("SELECT Id FROM Account WHERE Name = ", ((QueryPart.QueryText) parts.get(0)).text);
        assertEquals("name", ((Expr.VariableExpr) ((QueryPart.QueryBind) parts.get(1)).expr).names.get(0).value);
        assertEquals(" AND CreatedDate = LAST_N_DAYS:30 AND Id IN ", ((QueryPart.QueryText) parts.get(2)).text);
        assertTrue(parts.get(3) instanceof QueryPart.QueryBind);

        Expr.SoslExpr sosl = (Expr.SoslExpr) expr("[FIND :term IN ALL FIELDS RETURNING Account(Id)];");
        // The search splits the same way: text, the :term bind, then text.
        assertEquals(3, sosl.search.parts.size());
        assertTrue(sosl.search.parts.get(1) instanceof QueryPart.QueryBind);
    }
}
