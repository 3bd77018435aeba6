/*
 * Plain field symbol with no data beyond FieldInfo; the load visitor reads it with GETSTATIC or
 * GETFIELD. It is built only via builder(), since the Builder constructor is private.
 */
package apex.jorje.semantic.symbol.member.variable;

public final class StandardFieldInfo extends FieldInfo {
  StandardFieldInfo(Builder builder) {
    super(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public static class Builder extends FieldInfo.Builder<Builder, StandardFieldInfo> {
    private Builder() {}

    @Override
    protected StandardFieldInfo creator() {
      return new StandardFieldInfo(this);
    }
  }
}
