package apex.jorje.semantic.symbol.member.variable;

/**
 * A synthesized field that gives access to a property of an Aura Component.
 * <p>
 * Of the form:
 * <p>
 * public class X_Component {
 * <p>
 * public <PropertyType> <AuraAttributeName>;
 * <p>
 * }
 */
public class AuraComponentPropertyInfo extends FieldInfo {
  /**
   * Only reachable through the Builder, so every instance has passed the builder's checks on name,
   * type, modifiers and defining type.
   */
  private AuraComponentPropertyInfo(Builder builder) {
    super(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Hands the visitor this concrete type so it picks the Aura property overload.
   */
  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public static class Builder extends FieldInfo.Builder<Builder, AuraComponentPropertyInfo> {
    private Builder() {}

    @Override
    protected AuraComponentPropertyInfo creator() {
      return new AuraComponentPropertyInfo(this);
    }
  }
}
