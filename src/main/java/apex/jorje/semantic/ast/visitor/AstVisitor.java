/*
 * Defines the base visitor for the semantic syntax tree, with one visit and one visitEnd overload
 * per node type, each taking the node and a scope of the generic type T. Every visit overload
 * returns defaultVisit(), which is false here, and every visitEnd does nothing. A subclass
 * therefore overrides only the node types it cares about, and can change the answer for all the
 * rest at once by overriding defaultVisit. What a true or false result does is left to the code
 * that calls these methods; in this package, the visitor that reports invalid nodes returns false
 * right after marking one.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BindExpressionsNode;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.DottedExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MapEntryNode;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewNameValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableLoadExpression;
import apex.jorje.semantic.ast.expression.VariableStoreExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfBlockStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * T fixes the scope type passed to every overload, so one subclass sees one kind of scope:
 * BridgeVisitor binds it to SymbolScope and IllegalInstanceReferenceVisitor binds it to
 * ValidationScope. Java picks among these overloads by the static type of the node argument at
 * compile time, so a caller must hold a node under a type that has an overload here; there is no
 * overload for a general node type to fall back on.
 */
public class AstVisitor<T extends Scope> {

    /**
     * The base class holds no fields, so everything a walk needs comes from the node and scope
     * arguments or from state a subclass adds.
     */
    public AstVisitor() {
    }

    /**
     * Sole source of the result for every visit overload that is not overridden, so a subclass
     * that overrides nothing gets false for every node type. BridgeVisitor and
     * IllegalInstanceReferenceVisitor both override it to return true, and BridgeVisitor also
     * widens it to public, which Java allows for an override.
     */
    protected boolean defaultVisit() {
        return false;
    }

    /**
     * The overloads from here through UserTrigger cover the compilation units: anonymous classes,
     * classes, enums, interfaces and triggers. Each delegates to defaultVisit instead of returning
     * a constant, so overriding defaultVisit changes all of them at once.
     */
    public boolean visit(AnonymousClass node, T scope) {
        return defaultVisit();
    }

    /**
     * The visitEnd hooks are void and empty in this class, so they return nothing that could
     * affect the caller. A subclass overrides one only to act on that node type, and skipping a
     * super call loses nothing because there is nothing here to run.
     */
    public void visitEnd(AnonymousClass node, T scope) {
    }

    /**
     * BridgeVisitor overrides this one to build the class's virtual table and check its interface
     * implementations; the base version only gives defaultVisit's answer and has no side effects.
     */
    public boolean visit(UserClass node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserClass node, T scope) {
    }

    public boolean visit(UserEnum node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserEnum node, T scope) {
    }

    public boolean visit(UserInterface node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserInterface node, T scope) {
    }

    public boolean visit(UserTrigger node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserTrigger node, T scope) {
    }

    /**
     * Expression overloads start here. Each expression kind gets its own pair rather than sharing
     * one for a common supertype, so a node class with no overload here, and no supertype that has
     * one, cannot be passed to visit.
     */
    public boolean visit(ArrayLoadExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayLoadExpression node, T scope) {
    }

    public boolean visit(ArrayStoreExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ArrayStoreExpression node, T scope) {
    }

    public boolean visit(AssignmentExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(AssignmentExpression node, T scope) {
    }

    public boolean visit(BinaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BinaryExpression node, T scope) {
    }

    public boolean visit(BooleanExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BooleanExpression node, T scope) {
    }

    public boolean visit(ClassRefExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ClassRefExpression node, T scope) {
    }

    public boolean visit(InstanceOfExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(InstanceOfExpression node, T scope) {
    }

    /**
     * These Java call and variable pairs are separate overloads from the MethodCallExpression and
     * VariableLoadExpression pairs, so overriding one set does not cover the other.
     */
    public boolean visit(JavaMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaMethodCallExpression node, T scope) {
    }

    public boolean visit(JavaVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(JavaVariableExpression node, T scope) {
    }

    public boolean visit(LiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(LiteralExpression node, T scope) {
    }

    public boolean visit(ReferenceExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ReferenceExpression node, T scope) {
    }

    /**
     * IllegalInstanceReferenceVisitor overrides this one to reject calls to non-static methods
     * whose reference context is NONE.
     */
    public boolean visit(MethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(MethodCallExpression node, T scope) {
    }

    public boolean visit(NestedExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NestedExpression node, T scope) {
    }

    /**
     * The Init and Literal forms of list, map and set creation each get their own overloads, so a
     * visitor that handles collection creation must override both forms; the map literal pair sits
     * further down next to MapEntryNode.
     */
    public boolean visit(NewListInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListInitExpression node, T scope) {
    }

    public boolean visit(NewMapInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapInitExpression node, T scope) {
    }

    public boolean visit(NewSetInitExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetInitExpression node, T scope) {
    }

    public boolean visit(NewListLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewListLiteralExpression node, T scope) {
    }

    public boolean visit(NewObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewObjectExpression node, T scope) {
    }

    public boolean visit(NewSetLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewSetLiteralExpression node, T scope) {
    }

    public boolean visit(NewNameValueObjectExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewNameValueObjectExpression node, T scope) {
    }

    public boolean visit(PackageVersionExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PackageVersionExpression node, T scope) {
    }

    public boolean visit(PostfixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PostfixExpression node, T scope) {
    }

    public boolean visit(PrefixExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(PrefixExpression node, T scope) {
    }

    public boolean visit(TernaryExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TernaryExpression node, T scope) {
    }

    public boolean visit(ConditionImpl node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ConditionImpl node, T scope) {
    }

    public boolean visit(TriggerVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TriggerVariableExpression node, T scope) {
    }

    /**
     * DottedExpression and VariableLoadExpression are written with their full package names, but
     * they are the same classes as the imports, so these overloads take exactly the imported
     * types.
     */
    public boolean visit(apex.jorje.semantic.ast.expression.DottedExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(apex.jorje.semantic.ast.expression.DottedExpression node, T scope) {
    }

    /**
     * IllegalInstanceReferenceVisitor overrides this one to flag loads of variables that are
     * neither local nor static.
     */
    public boolean visit(apex.jorje.semantic.ast.expression.VariableLoadExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(apex.jorje.semantic.ast.expression.VariableLoadExpression node, T scope) {
    }

    /**
     * Stores have their own pair, separate from loads, so a check written only against
     * VariableLoadExpression does not see variables reached through this node type.
     */
    public boolean visit(VariableStoreExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableStoreExpression node, T scope) {
    }

    /**
     * Statement overloads start here. As with expressions, each statement kind has its own pair,
     * with no shared fallback besides defaultVisit.
     */
    public boolean visit(BlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BlockStatement node, T scope) {
    }

    public boolean visit(BreakStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BreakStatement node, T scope) {
    }

    public boolean visit(ContinueStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ContinueStatement node, T scope) {
    }

    /**
     * The six DML statement kinds each have their own pair, so logic meant for every DML operation
     * must be overridden in all six or routed through a shared helper in the subclass.
     */
    public boolean visit(DmlDeleteStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlDeleteStatement node, T scope) {
    }

    public boolean visit(DmlInsertStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlInsertStatement node, T scope) {
    }

    public boolean visit(DmlMergeStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlMergeStatement node, T scope) {
    }

    public boolean visit(DmlUndeleteStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUndeleteStatement node, T scope) {
    }

    public boolean visit(DmlUpdateStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUpdateStatement node, T scope) {
    }

    public boolean visit(DmlUpsertStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DmlUpsertStatement node, T scope) {
    }

    public boolean visit(DoLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(DoLoopStatement node, T scope) {
    }

    public boolean visit(ExpressionStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ExpressionStatement node, T scope) {
    }

    public boolean visit(ForEachStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForEachStatement node, T scope) {
    }

    public boolean visit(ForLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ForLoopStatement node, T scope) {
    }

    /**
     * Both the singular and the plural declaration statement types have pairs, for fields here and
     * for variables below. Overriding one level does not affect the other, so a visitor must
     * choose which level to act on.
     */
    public boolean visit(FieldDeclarationStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclarationStatement node, T scope) {
    }

    public boolean visit(FieldDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(FieldDeclarationStatements node, T scope) {
    }

    public boolean visit(IfBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfBlockStatement node, T scope) {
    }

    public boolean visit(IfElseBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(IfElseBlockStatement node, T scope) {
    }

    public boolean visit(ReturnStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ReturnStatement node, T scope) {
    }

    public boolean visit(RunAsBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(RunAsBlockStatement node, T scope) {
    }

    public boolean visit(ThrowStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThrowStatement node, T scope) {
    }

    public boolean visit(VariableDeclarationStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclarationStatement node, T scope) {
    }

    public boolean visit(VariableDeclarationStatements node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(VariableDeclarationStatements node, T scope) {
    }

    public boolean visit(WhileLoopStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(WhileLoopStatement node, T scope) {
    }

    /**
     * Bind expressions, SOQL and SOSL queries each have pairs of their own, apart from the
     * expression overloads above.
     */
    public boolean visit(BindExpressionsNode node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BindExpressionsNode node, T scope) {
    }

    public boolean visit(SoqlExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoqlExpression node, T scope) {
    }

    public boolean visit(SoslExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SoslExpression node, T scope) {
    }

    /**
     * Map literals and their entries have separate pairs, so an override for
     * NewMapLiteralExpression does not reach the individual MapEntryNode values unless that pair
     * is overridden too.
     */
    public boolean visit(NewMapLiteralExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(NewMapLiteralExpression node, T scope) {
    }

    public boolean visit(MapEntryNode node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(MapEntryNode node, T scope) {
    }

    /**
     * Catch blocks have a pair of their own, apart from the enclosing try statement's pair below.
     */
    public boolean visit(CatchBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(CatchBlockStatement node, T scope) {
    }

    public boolean visit(TryCatchFinallyBlockStatement node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(TryCatchFinallyBlockStatement node, T scope) {
    }

    /**
     * Member overloads start here: properties, fields, methods and bridge method creators.
     * BridgeVisitor overrides the BridgeMethodCreator visit to generate methods from the scope's
     * symbols.
     */
    public boolean visit(Property node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Property node, T scope) {
    }

    public boolean visit(Field node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Field node, T scope) {
    }

    public boolean visit(Method node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Method node, T scope) {
    }

    public boolean visit(BridgeMethodCreator node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(BridgeMethodCreator node, T scope) {
    }

    /**
     * UserClassMethods and UserExceptionMethods have their own pairs, apart from Method, so
     * overriding the Method pair alone does not cover them.
     */
    public boolean visit(UserClassMethods node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserClassMethods node, T scope) {
    }

    public boolean visit(UserExceptionMethods node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(UserExceptionMethods node, T scope) {
    }

    /**
     * Annotation, AnnotationParameter and Modifiers each have pairs, so a modifier check can sit
     * at whichever of the three levels holds the data it needs.
     */
    public boolean visit(Annotation node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Annotation node, T scope) {
    }

    public boolean visit(AnnotationParameter node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(AnnotationParameter node, T scope) {
    }

    public boolean visit(Modifiers node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(Modifiers node, T scope) {
    }

    /**
     * The this and super call and variable overloads close the class.
     * IllegalInstanceReferenceVisitor overrides both variable forms to reject every occurrence,
     * but leaves both call forms on its defaultVisit, which returns true.
     */
    public boolean visit(SuperMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperMethodCallExpression node, T scope) {
    }

    public boolean visit(ThisMethodCallExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisMethodCallExpression node, T scope) {
    }

    public boolean visit(SuperVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(SuperVariableExpression node, T scope) {
    }

    public boolean visit(ThisVariableExpression node, T scope) {
        return defaultVisit();
    }

    public void visitEnd(ThisVariableExpression node, T scope) {
    }
}
