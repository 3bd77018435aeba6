/*
 * A stack of LocalVariableScope objects for nested blocks: push enters a block and pop leaves it.
 * Lookups walk from the innermost, most recently pushed scope outward and return the first match,
 * so inner locals shadow outer ones. The lazy-declaration flag is shared by all scopes and passed
 * to each scope's lookup.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.util.StringUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Queues;

import java.util.Deque;

public class LocalVariableTableImpl implements LocalVariableTable {
  private final Deque<LocalVariableScope> scopes;
  private boolean allowLazyDeclaration;

  public LocalVariableTableImpl() {
    // ArrayDeque push, peek and iteration all start at the head, so the loops below visit the
    // innermost scope first.
    scopes = Queues.newArrayDeque();
    allowLazyDeclaration = false;
  }

  public LocalInfo get(String name) {
    if (name == null) {
      return null;
    }

    for (LocalVariableScope scope : scopes) {
      LocalInfo localVariable = scope.get(name);
      if (localVariable != null) {
        return localVariable;
      }
    }

    return null;
  }

  public LocalInfo lookup(String name, Loc loc) {
    if (name == null) {
      return null;
    }

    // A scope that rejects a local as not yet declared returns null. The search then continues
    // outward and may find an outer local with the same name.
    for (LocalVariableScope scope : scopes) {
      LocalInfo localVariable = scope.lookup(name, loc, allowLazyDeclaration);
      if (localVariable != null) {
        return localVariable;
      }
    }
    return null;
  }

  @Override
  public void push(LocalVariableScope locals) {
    scopes.push(locals);
  }

  @Override
  public void pop() {
    assert scopes.size() > 0 : "Can't pop local variables because you haven't pushed a scope.";
    scopes.pop();
  }

  @Override
  public int numberOfScopes() {
    return scopes.size();
  }

  public void add(ErrorCollector errors, LocalInfo variable) {
    // The duplicate check uses get across every scope. A local that reuses a name from any
    // enclosing block is reported, not only one from the same block.
    LocalInfo oldLocalInfo = get(variable.getName());

    assert scopes.size() > 0 : "Can't add local variable because you haven't pushed a scope.";
    // this may only be added as the first local of the outermost scope, matching LocalInfo's slot
    // 0 check.
    assert !StringUtil.isThis(variable.getName()) || scopes.size() == 1 :
        "Can't add 'this' because you are not at the lowest scope: " + scopes.size();
    assert !StringUtil.isThis(variable.getName()) || scopes.peek().size() == 0 :
        "'this' must always be in the 0 position: " + scopes.peek().size();

    // A duplicate is reported and not added, so the earlier local stays the visible one.
    if (oldLocalInfo != null) {
      errors.add(new SemanticException(variable.getLoc(),
          I18nSupport.getString("duplicate.variable", variable.getName())));
    } else {
      scopes.peek().add(variable);
    }
  }

  @Override
  public LocalVariableScope peek() {
    return scopes.peek();
  }

  @Override
  public void setAllowLazyDeclaration(boolean allowLazyDeclaration) {
    // The flag applies to every later lookup in all scopes until clearAllowLazyDeclaration resets
    // it to false.
    this.allowLazyDeclaration = allowLazyDeclaration;
  }

  public void clearAllowLazyDeclaration() {
    this.allowLazyDeclaration = false;
  }

  @Override
  public boolean allowLazyDeclaration() {
    return allowLazyDeclaration;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("scopes", scopes)
        .add("allowLazyDeclaration", allowLazyDeclaration)
        .toString();
  }
}
