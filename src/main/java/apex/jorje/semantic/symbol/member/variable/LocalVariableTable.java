package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.ErrorCollector;

/**
 * A stack of scopes. Lookups search from the most recently pushed scope outward.
 */
public interface LocalVariableTable {
  /**
   * Returns the local variable given by name.
   *
   * @param name The name of the local variable being looked up.
   * @return The appropriate local.
   */
  LocalInfo get(String name);

  /**
   * Returns the local variable given by name at the current position.
   * This method ensures that local variables cannot be accessed before
   * they've been actually declared.
   *
   * @param name The name of the local variable we are looking up.
   * @param loc  The location of the local variable.
   * @return The appropriate local.
   */
  LocalInfo lookup(String name, Loc loc);

  /**
   * The pushed scope becomes the innermost one and receives later add() calls.
   */
  void push(LocalVariableScope locals);

  void pop();

  int numberOfScopes();

  /**
   * Adds a local variable to the local variable table
   *
   * @param errors   error collector
   * @param variable The local variable to be added
   */
  void add(ErrorCollector errors, LocalInfo variable);

  LocalVariableScope peek();

  /**
   * When set, lookup marks and returns locals used before their declaration instead of returning
   * null.
   */
  void setAllowLazyDeclaration(boolean allowLazyDeclaration);

  void clearAllowLazyDeclaration();

  boolean allowLazyDeclaration();
}
