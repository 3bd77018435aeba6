/*
 * Field symbol for a property that also carries its PropertyDescriptor. The load visitor takes the
 * getter from that descriptor unless raw property emission is on. The builder stores the
 * descriptor through setProperty and the private constructor copies it, so a builder that never
 * calls setProperty yields a null descriptor.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;

public final class StandardPropertyInfo extends FieldInfo implements PropertyInfo {
  private final PropertyDescriptor property;

  private StandardPropertyInfo(Builder builder) {
    super(builder);
    this.property = builder.property;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public PropertyDescriptor getProperty() {
    return property;
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public static class Builder extends FieldInfo.Builder<Builder, StandardPropertyInfo> {
    private PropertyDescriptor property;

    private Builder() {}

    @Override
    protected StandardPropertyInfo creator() {
      return new StandardPropertyInfo(this);
    }

    public Builder setProperty(PropertyDescriptor property) {
      this.property = property;
      return this;
    }
  }
}
