package apex.jorje.semantic.symbol.member.variable;

/**
 * A synthesized field for a Flow Interview class
 * <p>
 * Of the form:
 * <p>
 * public class Flow_Interview {
 * <p>
 * public <PropertyType> Property_Name;
 * <p>
 * }
 */
public class FlowInterviewPropertyInfo extends FieldInfo {
  /**
   * Only reachable through the Builder, so the builder's checks on name, type, modifiers and
   * defining type always apply.
   */
  private FlowInterviewPropertyInfo(Builder builder) {
    super(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Hands the visitor this concrete type so it picks the Flow Interview overload.
   */
  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public static class Builder extends FieldInfo.Builder<Builder, FlowInterviewPropertyInfo> {
    private Builder() {}

    @Override
    public FlowInterviewPropertyInfo creator() {
      return new FlowInterviewPropertyInfo(this);
    }
  }
}
