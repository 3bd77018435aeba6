/*
 * Stores a type's fields in two case-insensitive maps, one for static fields and one for instance
 * fields, keyed by lower-cased name. add reports duplicates to the ErrorCollector while the table
 * is being filled. resolve then freezes both maps as immutable copies, after which add must not be
 * called. get searches both maps in an order the caller picks.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Map;

public class FieldTableImpl implements FieldTable {
  private Map<String, FieldInfo> fields;
  private Map<String, FieldInfo> staticFields;
  private boolean resolved;

  public FieldTableImpl() {
    fields = Maps.newHashMap();
    staticFields = Maps.newHashMap();
    resolved = false;
  }

  @Override
  public FieldTable add(ErrorCollector errors, FieldInfo variable) {
    assert !resolved;
    // Lower-casing makes Count and count the same key.
    String nameLower = variable.getName().toLowerCase();

    Map<String, FieldInfo> table =
        variable.getModifiers().has(ModifierTypeInfo.STATIC) ? staticFields : fields;

    // Make sure that there's no static/instance collision of field names.
    if (!variable.getModifiers().has(ModifierTypeInfo.STATIC)
        && staticFields.containsKey(nameLower)) {
      errors.add(
          new SemanticException(
              variable.getLoc(), I18nSupport.getString("duplicate.field", variable.getName())));
    }

    // A same-kind duplicate is reported, but the put below still replaces the earlier entry, so
    // the later field wins the lookup.
    if (table.containsKey(nameLower)) {
      errors.add(
          new SemanticException(
              variable.getLoc(), I18nSupport.getString("duplicate.field", variable.getName())));
    }

    table.put(nameLower, variable);
    return this;
  }

  @Override
  public FieldInfo get(SymbolResolver symbols, boolean checkStaticsFirst, String name) {
    String nameLower = name.toLowerCase();

    // With checkStaticsFirst, a name present in both maps resolves to the static field; otherwise
    // it resolves to the instance field. A name missing from both maps gives null.
    if (checkStaticsFirst) {
      FieldInfo field = staticFields.get(nameLower);
      return field != null ? field : fields.get(nameLower);
    }

    FieldInfo field = fields.get(nameLower);
    return field != null ? field : staticFields.get(nameLower);
  }

  @Override
  public FieldTable resolve() {
    // The immutable copies reject put, so add after resolve fails even when assertions are off.
    fields = ImmutableMap.copyOf(fields);
    staticFields = ImmutableMap.copyOf(staticFields);
    resolved = true;

    return this;
  }

  public boolean isResolved() {
    return resolved;
  }

  @Override
  public Iterable<FieldInfo> all() {
    // Instance fields come before static ones; within each map the order is hash order, not
    // declaration order.
    return Iterables.concat(fields.values(), staticFields.values());
  }
}
