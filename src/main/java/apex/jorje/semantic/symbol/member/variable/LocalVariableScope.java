/*
 * Holds one block's local variables, keyed by lower-cased name and kept in insertion order. lookup
 * refuses a local declared after the reference, or the local currently being declared. If lazy
 * declaration is allowed, it marks that local and returns it instead. LocalVariableTableImpl
 * stacks these scopes.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.services.Location;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class LocalVariableScope {
  private final Map<String, LocalInfo> locals;
  private LocalInfo declaration;

  public LocalVariableScope() {
    // The linked map keeps declaration order for all().
    this.locals = Maps.newLinkedHashMap();
    this.declaration = null;
  }

  public Collection<LocalInfo> all() {
    return locals.values();
  }

  void add(LocalInfo local) {
    // Ignore locals without a name.
    if (local.getName() == null) {
      return;
    }

    // A later local whose name matches ignoring case replaces the earlier one.
    // LocalVariableTableImpl.add reports such duplicates before reaching here.
    locals.put(local.getName().toLowerCase(), local);
  }

  LocalInfo get(String name) {
    return name == null ? null : locals.get(name.toLowerCase());
  }

  LocalInfo lookup(String name, Loc loc, boolean allowLazyDeclaration) {
    LocalInfo local = locals.get(name.toLowerCase());

    if (local == null) {
      return null;
    }
    if (isCalledBeforeDeclared(local, loc)) {
      if (allowLazyDeclaration) {
        local.setUsedBeforeDefined();
        return local;
      }
      return null;
    }

    return local;
  }

  private boolean isCalledBeforeDeclared(LocalInfo local, Loc loc) {
    // A local counts as used before its declaration when its location is not at or before the
    // reference, or when it is the declaration in progress. An example is x in its own
    // initializer, x = x + 1.
    return !Location.lessThanOrEqual(local.getLoc(), loc) || isDeclaration(local);
  }

  private boolean isDeclaration(LocalInfo local) {
    return declaration != null && declaration.getName().equalsIgnoreCase(local.getName());
  }

  int size() {
    return locals.size();
  }

  public void setDeclaration(LocalInfo declaration) {
    this.declaration = declaration;
  }

  public void clearDeclaration() {
    this.declaration = null;
  }
}
