/*
 * Carries one mutable value through a traversal and has no push or pop behaviour; create() starts
 * it at null and create(value) at the given default.
 */
package apex.jorje.semantic.ast.visitor;

/** A generified value holder scope. */
public class ValueScope<T> extends Scope {

  private T value;

  private ValueScope(T defaultValue) {
    this.value = defaultValue;
  }

  public static <T> ValueScope<T> create() {
    return new ValueScope<>(null);
  }

  public static <T> ValueScope<T> create(T defaultValue) {
    return new ValueScope<>(defaultValue);
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    this.value = value;
  }
}
