package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;

/**
 * Something that gives access to the property it backs.
 */
public interface PropertyInfo {
  /**
   * The property descriptor this member gives access to.
   */
  PropertyDescriptor getProperty();
}
