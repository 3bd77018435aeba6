/*
 * A field that code may read but not assign. It carries a validator callback and an emitter
 * callback, each called with the field and a visitor context. LoadOnlyFieldInfoFactory builds the
 * common kinds. A builder may leave either callback unset, in which case it stays null.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A field that can be loaded, but not set
 */
public class LoadOnlyFieldInfo extends FieldInfo {
  /**
   * Null when the builder never set one.
   */
  private final VariableLoadValidator validator;
  private final VariableLoadEmitter emitter;

  LoadOnlyFieldInfo(Builder builder) {
    super(builder);
    this.validator = builder.validator;
    this.emitter = builder.emitter;
  }

  public static Builder builder() {
    return new Builder();
  }

  public final VariableLoadValidator getValidator() {
    return validator;
  }

  public final VariableLoadEmitter getEmitter() {
    return emitter;
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public interface VariableLoadValidator {
    void validate(LoadOnlyFieldInfo variableInfo, VariableVisitor.Context context);
  }

  public interface VariableLoadEmitter {
    /**
     * Receives the code emitter so it can write the instructions that produce the field's value in
     * place of a stored value.
     */
    void emit(Emitter emitter, LoadOnlyFieldInfo variableInfo, VariableVisitor.Context context);
  }

  public static class Builder extends FieldInfo.Builder<Builder, LoadOnlyFieldInfo> {
    private VariableLoadValidator validator;
    private VariableLoadEmitter emitter;

    private Builder() {}

    @Override
    public LoadOnlyFieldInfo creator() {
      return new LoadOnlyFieldInfo(this);
    }

    /**
     * Callbacks are stored on the builder and copied into the field by the constructor when
     * creator runs during build.
     */
    public Builder setEmitter(VariableLoadEmitter emitter) {
      this.emitter = emitter;
      return this;
    }

    public Builder setValidator(VariableLoadValidator validator) {
      this.validator = validator;
      return this;
    }
  }
}
