package apex.jorje.semantic.symbol.resolver;

public class StaticContext {
  /**
   * Null means unset. Each set must be followed by clear before the next set.
   */
  private Boolean isStatic;

  /**
   * Sets the current static context
   *
   * @param isStatic indicates if we are in a static context
   */
  public void set(boolean isStatic) {
    assert this.isStatic == null : "previous static context was never cleared";
    this.isStatic = isStatic;
  }

  /** Clear the current static context */
  public void clear() {
    isStatic = null;
  }

  /** Returns true if we are currently in a static context. */
  public boolean get() {
    assert isStatic != null : "previous static context was never set";

    return isStatic;
  }
}
