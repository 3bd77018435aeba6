package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Fields of one type, looked up by name.
 */
public interface FieldTable {
  /**
   * Adds a field to the field table
   *
   * @param variable The field to be added
   */
  FieldTable add(ErrorCollector errors, FieldInfo variable);

  /**
   * Returns the field given by name.
   *
   * @param name The name of the field being looked up.
   * @return The appropriate field.
   */
  FieldInfo get(SymbolResolver symbols, boolean checkStaticsFirst, String name);

  /**
   * No further changes will be made to this table; it is now viewed as final
   * and its permanent value should be returned.
   */
  FieldTable resolve();

  /**
   * Returns true if the table is resolved
   *
   * @return true if the table is resolved
   */
  boolean isResolved();

  /**
   * Covers both instance and static fields.
   */
  Iterable<FieldInfo> all();
}
