/*
 * Keeps a flat table of fields keyed by exact, case-sensitive name, filled with add and then
 * frozen by resolve. Lookups ignore the resolver and the static-first flag.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

public class SingleFieldTableImpl implements FieldTable {

  private Map<String, FieldInfo> fields;
  private boolean resolved;

  public SingleFieldTableImpl() {
    this.fields = Maps.newHashMap();
    this.resolved = false;
  }

  @Override
  public FieldTable add(ErrorCollector errors, FieldInfo field) {
    assert !resolved;

    // A duplicate name is reported but still stored, so the later field replaces the earlier one
    // in the table.
    if (fields.containsKey(field.getName())) {
      errors.add(
          new SemanticException(
              field.getLoc(),
              I18nSupport.getString("duplicate.field", new Object[] {field.getName()})));
    }

    fields.put(field.getName(), field);
    return this;
  }

  @Override
  public FieldInfo get(SymbolResolver symbols, boolean checkStaticsFirst, String name) {
    return fields.get(name);
  }

  @Override
  public FieldTable resolve() {
    // After this immutable copy, any further put throws UnsupportedOperationException. When
    // assertions are enabled, the assertion in add reports this earlier.
    fields = ImmutableMap.copyOf(fields);
    resolved = true;
    return this;
  }

  @Override
  public boolean isResolved() {
    return resolved;
  }

  @Override
  public Iterable<FieldInfo> all() {
    return fields.values();
  }
}
