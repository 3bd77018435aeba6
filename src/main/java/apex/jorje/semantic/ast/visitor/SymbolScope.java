/*
 * Keeps a SymbolResolver's type stack and variable stack aligned with the visitor's position in
 * the tree. Each declared type kind pushes its type on entry and pops it on exit, and blocks,
 * loops, catch blocks and methods do the same with their locals. Method entry also sets the
 * resolver's static context from the method's modifiers, and method exit clears it. Pushes and
 * pops must stay balanced, because each pop removes whatever is on top rather than the node it is
 * given.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;

public class SymbolScope extends Scope {
  /**
   * Shared with subclasses and visitors through getSymbols; this scope changes only the resolver's
   * stacks and its static flag.
   */
  private final SymbolResolver symbols;

  public SymbolScope(SymbolResolver symbols) {
    this.symbols = symbols;
  }

  @Override
  public void push(AnonymousClass node) {
    symbols.types().push(node.getType());
  }

  @Override
  public void pop(AnonymousClass node) {
    symbols.types().pop();
  }

  @Override
  public void push(UserClass node) {
    symbols.types().push(node.getType());
  }

  @Override
  public void pop(UserClass node) {
    symbols.types().pop();
  }

  @Override
  public void push(UserEnum node) {
    symbols.types().push(node.getType());
  }

  @Override
  public void pop(UserEnum node) {
    symbols.types().pop();
  }

  @Override
  public void push(UserInterface node) {
    symbols.types().push(node.getType());
  }

  @Override
  public void pop(UserInterface node) {
    symbols.types().pop();
  }

  @Override
  public void push(UserTrigger node) {
    symbols.types().push(node.getType());
  }

  @Override
  public void pop(UserTrigger node) {
    symbols.types().pop();
  }

  @Override
  public void push(BlockStatement node) {
    symbols.variables().push(node.getLocals());
  }

  @Override
  public void pop(BlockStatement node) {
    symbols.variables().pop();
  }

  @Override
  public void push(ForEachStatement node) {
    symbols.variables().push(node.getLocals());
  }

  @Override
  public void pop(ForEachStatement node) {
    symbols.variables().pop();
  }

  @Override
  public void push(ForLoopStatement node) {
    symbols.variables().push(node.getLocals());
  }

  @Override
  public void pop(ForLoopStatement node) {
    symbols.variables().pop();
  }

  @Override
  public void push(CatchBlockStatement node) {
    symbols.variables().push(node.getLocals());
  }

  @Override
  public void pop(CatchBlockStatement node) {
    symbols.variables().pop();
  }

  @Override
  public void push(Method node) {
    // A method must be entered with no variable scope open, so it cannot sit inside a block's
    // scopes; with assertions enabled, entering it with any scope open fails here.
    assert symbols.variables().numberOfScopes() == 0;
    symbols.variables().push(node.getLocals());

    Modifiers modifiers = node.getMethodInfoBuilder().getModifiers();
    // The static context is true only when the method's modifiers include STATIC, and false for
    // every other method.
    symbols.staticContext().set(modifiers.has(ModifierTypeInfo.STATIC));
  }

  @Override
  public void pop(Method node) {
    symbols.variables().pop();
    // Clearing the static context here keeps the flag from leaking to code visited after the
    // method.
    symbols.staticContext().clear();
    // Once the method's own locals are removed the stack must be back at zero; with assertions
    // enabled, a block or loop inside the body that pushed without popping is caught here.
    assert symbols.variables().numberOfScopes() == 0;
  }

  public SymbolResolver getSymbols() {
    return symbols;
  }
}
