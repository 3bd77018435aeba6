/*
 * Field symbol read from the trigger instance: the load visitor first emits the call that fetches
 * that instance, then a GETFIELD on it. Instances are created only through builder().
 */
package apex.jorje.semantic.symbol.member.variable;

public class TriggerFieldInfo extends FieldInfo {
  TriggerFieldInfo(Builder builder) {
    super(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public static class Builder extends FieldInfo.Builder<Builder, TriggerFieldInfo> {
    private Builder() {}

    @Override
    protected TriggerFieldInfo creator() {
      return new TriggerFieldInfo(this);
    }
  }
}
