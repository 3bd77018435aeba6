/*
 * Adds to symbol tracking the state that validation checks need while the tree is walked. That
 * state is a set of nodes flagged invalid plus the collected errors, a loop depth, a statement
 * counter for each open block, the statement lists of enclosing classes and the current method's
 * info. markInvalid with a node alone flags it without an error. The message, exception and
 * collector forms flag the node and record errors only when they carry at least one error.
 * isInvalid tells a later check whether any of the given nodes was already flagged.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.util.Holder;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;

public class ValidationScope extends SymbolScope {

  private final ErrorCollector errors;
  private final Set<AstNode> invalidNodes;
  /**
   * Holds one counter for each open BlockStatement, with the innermost on top; incrementBlock and
   * isFirstStatementInBlock read only the top entry.
   */
  private final Deque<Holder<Integer>> blocks;
  /**
   * Holds the statement lists of the enclosing UserClass nodes, innermost first;
   * getClassStatements returns null when no class is open, because peek on an empty deque yields
   * null.
   */
  private final Deque<List<Statement>> classStatements;
  /**
   * Counts the enclosing for, for-each, do and while loops; method entry does not reset it.
   */
  private Integer looping;
  /**
   * Null outside a method; set on Method push and reset to null on pop.
   */
  private MethodInfo method;

  public ValidationScope(SymbolResolver symbols, ErrorCollector errors) {
    super(symbols);
    this.errors = errors;
    this.invalidNodes = Sets.newHashSet();
    this.looping = 0;
    this.blocks = Queues.newArrayDeque();
    this.classStatements = Queues.newArrayDeque();
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }

  /**
   * Flags the node without recording any error, so hasErrors is unaffected; this overload always
   * returns true.
   */
  public boolean markInvalid(AstNode node) {
    invalidNodes.add(node);
    return true;
  }

  public boolean markInvalid(AstNode node, String... messages) {
    return markInvalid(node, Arrays.asList(messages));
  }

  /**
   * Reports the errors at the node's own location; the Loc overloads let a check point at a
   * narrower position.
   */
  public boolean markInvalid(AstNode node, List<String> messages) {
    return markInvalid(node, node.getLoc(), messages);
  }

  public boolean markInvalid(AstNode node, Loc loc, String... messages) {
    return markInvalid(node, loc, Arrays.asList(messages));
  }

  /**
   * Builds one SemanticException per message, all at the same location; an empty message list
   * flags nothing and returns false.
   */
  public boolean markInvalid(AstNode node, Loc loc, List<String> messages) {
    ImmutableList.Builder<SemanticException> errors = ImmutableList.builder();

    for (String message : messages) {
      errors.add(new SemanticException(loc, message));
    }

    return markInvalidInternal(node, errors.build());
  }

  public boolean markInvalid(AstNode node, SemanticException... errors) {
    return markInvalidInternal(node, Arrays.asList(errors));
  }

  private boolean markInvalidInternal(AstNode node, List<SemanticException> errors) {
    if (!errors.isEmpty()) {
      this.errors.add(errors);
      this.invalidNodes.add(node);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Merges another collector's errors and flags the node only if that collector holds at least one
   * error.
   */
  public boolean markInvalid(AstNode node, ErrorCollector errors) {
    if (!errors.get().isEmpty()) {
      this.errors.add(errors);
      this.invalidNodes.add(node);
      return true;
    } else {
      return false;
    }
  }

  /**
   * True if any node in the collection or in the extra arguments was flagged; the collection is
   * checked first.
   */
  public <T extends AstNode> boolean isInvalid(Collection<T> nodes, AstNode... moreNodes) {
    return isInvalid(nodes) || isInvalid(moreNodes);
  }

  public boolean isInvalid(AstNode... nodes) {
    return isInvalid(Arrays.asList(nodes));
  }

  /**
   * An empty collection yields false.
   */
  public <T extends AstNode> boolean isInvalid(Collection<T> nodes) {
    for (AstNode node : nodes) {
      if (invalidNodes.contains(node)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void push(UserClass node) {
    super.push(node);
    // Pushed after the superclass push and popped before the superclass pop, so the class entry
    // nests inside the type stack entry.
    classStatements.push(node.getStatements());
  }

  @Override
  public void pop(UserClass node) {
    classStatements.pop();
    super.pop(node);
  }

  @Override
  public void push(BlockStatement node) {
    super.push(node);
    // The new counter starts at 0, meaning no statement of this block has been counted yet.
    blocks.push(new Holder<>(0));
  }

  @Override
  public void pop(BlockStatement node) {
    blocks.pop();
    super.pop(node);
  }

  @Override
  public void push(ForEachStatement node) {
    super.push(node);
    looping++;
  }

  @Override
  public void pop(ForEachStatement node) {
    looping--;
    super.pop(node);
  }

  @Override
  public void push(ForLoopStatement node) {
    super.push(node);
    looping++;
  }

  @Override
  public void pop(ForLoopStatement node) {
    looping--;
    super.pop(node);
  }

  @Override
  public void push(Method node) {
    super.push(node);
    // Replaced rather than stacked, which relies on SymbolScope's rule that methods never nest.
    method = node.getMethodInfo();
  }

  @Override
  public void pop(Method node) {
    method = null;
    super.pop(node);
  }

  @Override
  public void push(DoLoopStatement node) {
    super.push(node);
    looping++;
  }

  @Override
  public void pop(DoLoopStatement node) {
    looping--;
    super.pop(node);
  }

  @Override
  public void push(WhileLoopStatement node) {
    super.push(node);
    looping++;
  }

  @Override
  public void pop(WhileLoopStatement node) {
    looping--;
    super.pop(node);
  }

  public MethodInfo getMethod() {
    return method;
  }

  public boolean isLooping() {
    return looping > 0;
  }

  public void incrementBlock() {
    // Must be called inside a block: with none open, peek yields null and the increment throws
    // NullPointerException.
    blocks.peek().value++;
  }

  public boolean isTopLevelBlock() {
    // It's the top level block if there's only a single entry in the deque,
    // rather than a sub block
    return blocks.size() == 1;
  }

  /**
   * True until incrementBlock runs for the innermost block; after one increment the value is 1 and
   * this returns false.
   */
  public boolean isFirstStatementInBlock() {
    return blocks.peek().value == 0;
  }

  public ErrorCollector getErrors() {
    return errors;
  }

  /**
   * Also true between methods, because the pop resets the method to null.
   */
  public boolean isOutsideMethod() {
    return method == null;
  }

  public List<Statement> getClassStatements() {
    return classStatements.peek();
  }
}
