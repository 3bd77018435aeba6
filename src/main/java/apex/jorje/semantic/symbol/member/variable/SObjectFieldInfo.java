/*
 * Describes a field of an SObject type, adding a category that the load visitor switches on to
 * choose how the value is read. Instances come only from the nested builder, and the category
 * given to setCategory is copied into the final field.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.SObjectTypeInfo;

public class SObjectFieldInfo extends FieldInfo {
  private final Category category;

  private SObjectFieldInfo(Builder builder) {
    super(builder);
    category = builder.category;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The cast is unchecked, so a field whose defining type is not an SObjectTypeInfo fails here
   * with ClassCastException.
   */
  public SObjectTypeInfo getImpl() {
    return (SObjectTypeInfo) getDefiningType();
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public Category getCategory() {
    return category;
  }

  public static class Builder extends FieldInfo.Builder<Builder, SObjectFieldInfo> {
    private Category category;

    private Builder() {
    }

    public Builder setCategory(Category category) {
      this.category = category;
      return this;
    }

    @Override
    protected SObjectFieldInfo creator() {
      return new SObjectFieldInfo(this);
    }
  }

  public enum Category {
    REGULAR,
    FOREIGN_KEY,
    AGGREGATE
  }
}
