/*
 * Defines an entry hook and a matching exit hook for each AST node kind, each with an empty body,
 * so a scope subclass overrides only the kinds whose entry and exit change its state and inherits
 * no-ops for the rest. SymbolScope overrides the type-declaring kinds, blocks, loops, catch blocks
 * and methods to keep resolver stacks in step with the tree. ValidationScope adds loop, block,
 * class and method tracking on top of that. ValueScope overrides nothing and only carries a value.
 * The class is abstract but declares no abstract method, so a subclass is free to leave every hook
 * alone. Java picks the overload from the static type of the node at the call site, so each node
 * class needs its own pair here.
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
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableLoadExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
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
 * Automatically pushed and popped into scope when descending/ascending a tree using {@link
 * AstVisitor}. Can be overridden for custom scope behavior (e.g. nested classes / friends in c++).
 */
public abstract class Scope {

  /**
   * Anonymous class entry: SymbolScope pushes the class type onto the resolver's type stack here
   * and pops it in the matching pop, so a subclass that overrides one half of a pair must override
   * the other to keep the stack balanced.
   */
  public void push(AnonymousClass node) {}

  public void pop(AnonymousClass node) {}

  /**
   * Class entry: SymbolScope pushes the class type and ValidationScope also records the class
   * statement list; the pop undoes both in the reverse order.
   */
  public void push(UserClass node) {}

  public void pop(UserClass node) {}

  /**
   * Enum, interface and trigger pairs are handled by SymbolScope in the same way as classes: the
   * declared type goes onto the type stack on push and comes off on pop.
   */
  public void push(UserEnum node) {}

  public void pop(UserEnum node) {}

  public void push(UserInterface node) {}

  public void pop(UserInterface node) {}

  public void push(UserTrigger node) {}

  public void pop(UserTrigger node) {}

  /**
   * The expression pairs from here through the variable load pair are left as no-ops by
   * SymbolScope, ValidationScope and ValueScope. A subclass that needs per-expression state
   * overrides both halves of a pair.
   */
  public void push(ArrayLoadExpression node) {}

  public void pop(ArrayLoadExpression node) {}

  public void push(ArrayStoreExpression node) {}

  public void pop(ArrayStoreExpression node) {}

  public void push(AssignmentExpression node) {}

  public void pop(AssignmentExpression node) {}

  public void push(BinaryExpression node) {}

  public void pop(BinaryExpression node) {}

  public void push(BooleanExpression node) {}

  public void pop(BooleanExpression node) {}

  public void push(ClassRefExpression node) {}

  public void pop(ClassRefExpression node) {}

  public void push(InstanceOfExpression node) {}

  public void pop(InstanceOfExpression node) {}

  public void push(JavaMethodCallExpression node) {}

  public void pop(JavaMethodCallExpression node) {}

  public void push(JavaVariableExpression node) {}

  public void pop(JavaVariableExpression node) {}

  public void push(LiteralExpression node) {}

  public void pop(LiteralExpression node) {}

  /**
   * Method calls on Apex methods and on Java methods are separate overloads, so overriding one
   * leaves the other as a no-op.
   */
  public void push(MethodCallExpression node) {}

  public void pop(MethodCallExpression node) {}

  public void push(NestedExpression node) {}

  public void pop(NestedExpression node) {}

  public void push(NewListInitExpression node) {}

  public void pop(NewListInitExpression node) {}

  public void push(NewMapInitExpression node) {}

  public void pop(NewMapInitExpression node) {}

  public void push(NewSetInitExpression node) {}

  public void pop(NewSetInitExpression node) {}

  public void push(NewListLiteralExpression node) {}

  public void pop(NewListLiteralExpression node) {}

  public void push(NewObjectExpression node) {}

  public void pop(NewObjectExpression node) {}

  public void push(NewSetLiteralExpression node) {}

  public void pop(NewSetLiteralExpression node) {}

  public void push(NewNameValueObjectExpression node) {}

  public void pop(NewNameValueObjectExpression node) {}

  public void push(PackageVersionExpression node) {}

  public void pop(PackageVersionExpression node) {}

  public void push(PostfixExpression node) {}

  public void pop(PostfixExpression node) {}

  public void push(PrefixExpression node) {}

  public void pop(PrefixExpression node) {}

  public void push(TernaryExpression node) {}

  public void pop(TernaryExpression node) {}

  /**
   * Condition nodes are a distinct overload from BooleanExpression, so a hook on one does not fire
   * for the other.
   */
  public void push(ConditionImpl node) {}

  public void pop(ConditionImpl node) {}

  public void push(TriggerVariableExpression node) {}

  public void pop(TriggerVariableExpression node) {}

  /**
   * Dotted expressions get a single pair for the whole chain; no subclass here treats them as
   * opening a scope.
   */
  public void push(DottedExpression node) {}

  public void pop(DottedExpression node) {}

  public void push(VariableLoadExpression node) {}

  public void pop(VariableLoadExpression node) {}

  /**
   * Block entry: SymbolScope pushes the block's locals onto the variable stack and ValidationScope
   * starts a fresh statement counter. Both are removed on exit, so locals declared in a block go
   * out of scope with it.
   */
  public void push(BlockStatement node) {}

  public void pop(BlockStatement node) {}

  /**
   * Break and continue are no-ops here; ValidationScope answers whether they sit inside a loop
   * through its own counter, not through these hooks.
   */
  public void push(BreakStatement node) {}

  public void pop(BreakStatement node) {}

  public void push(ContinueStatement node) {}

  public void pop(ContinueStatement node) {}

  /**
   * None of the three subclasses overrides the DML statement pairs.
   */
  public void push(DmlDeleteStatement node) {}

  public void pop(DmlDeleteStatement node) {}

  public void push(DmlInsertStatement node) {}

  public void pop(DmlInsertStatement node) {}

  public void push(DmlMergeStatement node) {}

  public void pop(DmlMergeStatement node) {}

  public void push(DmlUndeleteStatement node) {}

  public void pop(DmlUndeleteStatement node) {}

  public void push(DmlUpdateStatement node) {}

  public void pop(DmlUpdateStatement node) {}

  public void push(DmlUpsertStatement node) {}

  public void pop(DmlUpsertStatement node) {}

  /**
   * Do loops push no locals in SymbolScope, but ValidationScope counts them in its loop depth, as
   * it does for while, for and for-each loops.
   */
  public void push(DoLoopStatement node) {}

  public void pop(DoLoopStatement node) {}

  public void push(ExpressionStatement node) {}

  public void pop(ExpressionStatement node) {}

  /**
   * For-each and classic for loops push their own locals in SymbolScope, separate from those of
   * the body block, and both add to the loop depth in ValidationScope.
   */
  public void push(ForEachStatement node) {}

  public void pop(ForEachStatement node) {}

  public void push(ForLoopStatement node) {}

  public void pop(ForLoopStatement node) {}

  /**
   * No subclass overrides the field declaration pairs, so these statements open no variable scope
   * of their own.
   */
  public void push(FieldDeclarationStatement node) {}

  public void pop(FieldDeclarationStatement node) {}

  public void push(FieldDeclarationStatements node) {}

  public void pop(FieldDeclarationStatements node) {}

  /**
   * The if and if-else pairs are no-ops; only the blocks inside them open variable scopes.
   */
  public void push(IfBlockStatement node) {}

  public void pop(IfBlockStatement node) {}

  public void push(IfElseBlockStatement node) {}

  public void pop(IfElseBlockStatement node) {}

  public void push(ReturnStatement node) {}

  public void pop(ReturnStatement node) {}

  /**
   * The run-as block pair is a no-op; its body block still opens a scope through the
   * BlockStatement hooks.
   */
  public void push(RunAsBlockStatement node) {}

  public void pop(RunAsBlockStatement node) {}

  public void push(ThrowStatement node) {}

  public void pop(ThrowStatement node) {}

  /**
   * No subclass overrides variable declaration statements, so a declaration opens no scope; it
   * relies on whichever locals the enclosing block, loop, catch or method pushed.
   */
  public void push(VariableDeclarationStatement node) {}

  public void pop(VariableDeclarationStatement node) {}

  public void push(VariableDeclarationStatements node) {}

  public void pop(VariableDeclarationStatements node) {}

  public void push(WhileLoopStatement node) {}

  public void pop(WhileLoopStatement node) {}

  /**
   * The bind expression, SOQL and SOSL pairs are no-ops in every subclass.
   */
  public void push(BindExpressionsNode node) {}

  public void pop(BindExpressionsNode node) {}

  public void push(SoqlExpression node) {}

  public void pop(SoqlExpression node) {}

  public void push(SoslExpression node) {}

  public void pop(SoslExpression node) {}

  /**
   * The map literal and map entry pairs are no-ops.
   */
  public void push(NewMapLiteralExpression node) {}

  public void pop(NewMapLiteralExpression node) {}

  public void push(MapEntryNode node) {}

  public void pop(MapEntryNode node) {}

  /**
   * Catch blocks push their own locals in SymbolScope, separate from the try statement, which has
   * no override.
   */
  public void push(CatchBlockStatement node) {}

  public void pop(CatchBlockStatement node) {}

  public void push(TryCatchFinallyBlockStatement node) {}

  public void pop(TryCatchFinallyBlockStatement node) {}

  /**
   * The property and field pairs are no-ops; of the member kinds, SymbolScope overrides only
   * Method.
   */
  public void push(Property node) {}

  public void pop(Property node) {}

  public void push(Field node) {}

  public void pop(Field node) {}

  /**
   * Method entry and exit: SymbolScope requires the variable stack to be empty around these calls
   * and sets the static context on entry, and ValidationScope records the current method.
   */
  public void push(Method node) {}

  public void pop(Method node) {}

  /**
   * The bridge method creator pair is a no-op in every subclass.
   */
  public void push(BridgeMethodCreator node) {}

  public void pop(BridgeMethodCreator node) {}

  /**
   * The user class methods and user exception methods pairs take a container of methods rather
   * than a single Method, so they never reach the Method hooks.
   */
  public void push(UserClassMethods userClassMethods) {}

  public void pop(UserClassMethods userClassMethods) {}

  public void push(UserExceptionMethods userClassMethods) {}

  public void pop(UserExceptionMethods userClassMethods) {}
}
