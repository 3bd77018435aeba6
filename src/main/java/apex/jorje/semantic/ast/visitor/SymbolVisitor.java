package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;

/** Traverses an AST, adding all class symbols to the given {@link SymbolScope}. */
public class SymbolVisitor extends AstVisitor<SymbolScope> {

  @Override
  public boolean visit(AnonymousClass node, SymbolScope scope) {
    // Returning true descends into the class body, so type declarations inside it are reached and
    // added as well.
    scope.getSymbols().add(node.getType());
    return true;
  }

  @Override
  public boolean visit(UserClass node, SymbolScope scope) {
    scope.getSymbols().add(node.getType());
    return true;
  }

  @Override
  public boolean visit(UserEnum node, SymbolScope scope) {
    // Returning false means no type declared inside the enum is visited, so none of those is
    // added.
    scope.getSymbols().add(node.getType());
    return false; // Don't need to recurse into enum definitions
  }

  @Override
  public boolean visit(UserInterface node, SymbolScope scope) {
    scope.getSymbols().add(node.getType());
    return false; // Don't need to recurse into interface definitions
  }

  @Override
  public boolean visit(UserTrigger node, SymbolScope scope) {
    scope.getSymbols().add(node.getType());
    return true;
  }
}
