/*
 * Property symbol on the trigger instance, carrying the PropertyDescriptor whose getter the load
 * visitor calls after fetching the trigger instance. When raw property emission is on, the getter
 * is bypassed with direct field access. The descriptor comes from the builder's setProperty and
 * stays null if that is never called.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;

public class TriggerPropertyInfo extends FieldInfo implements PropertyInfo {
  private final PropertyDescriptor property;

  private TriggerPropertyInfo(Builder builder) {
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

  public static class Builder extends FieldInfo.Builder<Builder, TriggerPropertyInfo> {
    private PropertyDescriptor property;

    private Builder() {}

    @Override
    protected TriggerPropertyInfo creator() {
      return new TriggerPropertyInfo(this);
    }

    public Builder setProperty(PropertyDescriptor property) {
      this.property = property;
      return this;
    }
  }
}
