/*
 * Describes a local variable and gives it a JVM local slot lazily. The slot is allocated on the
 * first getPosition call within a method context and is cached together with that context. A call
 * from a different method context allocates and declares a fresh slot. buildThis makes the final
 * receiver variable named this, which must land in slot 0. Scope lookups can mark a local as used
 * before its declaration.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.StringUtil;

import com.google.common.base.MoreObjects;

/**
 * Holds information about local variables and stores the local variable's position so when it is referenced,
 * you can load it.
 */
public class LocalInfo implements Variable {
  private final TypeInfo type;
  private final Identifier name;
  private final Modifiers modifiers;
  private final TypeInfo definingType;
  /**
   * -1 means no slot has been allocated yet.
   */
  private int position;
  private boolean isUsedBeforeDefined;
  /**
   * Method context that owns position. The cached slot is reused only when the emitter's current
   * context is this same object.
   */
  private MethodStack.MethodContext context;

  private LocalInfo(Builder builder) {
    this.type = builder.type;
    this.name = builder.name;
    this.modifiers = builder.modifiers;
    this.definingType = builder.definingType;
    this.position = -1;
    this.isUsedBeforeDefined = false;
    this.context = null;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static LocalInfo buildThis(TypeInfo classType) {
    // The only modifier is FINAL, so this cannot be reassigned.
    Modifiers modifiers = Modifiers.builder().addModifiers(ModifierTypeInfo.FINAL).build();

    return builder()
        .setDefiningType(classType)
        .setType(classType)
        .setName("this")
        .setModifiers(modifiers)
        .build();
  }

  public String getName() {
    return name.value;
  }

  @Override
  public Loc getLoc() {
    return name.loc;
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public TypeInfo getType() {
    return type;
  }

  @Override
  public Modifiers getModifiers() {
    return modifiers;
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public int getPosition(Emitter emitter) {
    // The context check is an identity test. For example, the first call in context A allocates
    // slot 3 and returns it, and later calls in A return 3. A call in context B allocates a new
    // slot in B and replaces the cache.
    if (position > -1 && emitter.getMethodStack().peek() == context) {
      return position;
    }

    context = emitter.getMethodStack().peek();
    // Adding to the context's local-variable counter yields the new slot index.
    position = emitter.getMethodStack().peek().getLocalVariables().add();
    // this must be the first local allocated in its method, so it gets slot 0.
    assert !StringUtil.isThis(getName()) || position == 0 : "'this' variable must be position 0";
    // The name and type are declared to the emitter only when a slot is allocated, not on cached
    // calls.
    emitter.emitLocalVariable(getName(), type, position);

    return position;
  }

  /**
   * Set by LocalVariableScope.lookup when lazy declaration lets a reference made before the
   * declaration through.
   */
  public void setUsedBeforeDefined() {
    this.isUsedBeforeDefined = true;
  }

  public boolean isUsedBeforeDefined() {
    return isUsedBeforeDefined;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("name", name)
        .add("type", type)
        .add("modifiers", modifiers)
        .add("position", position)
        .toString();
  }

  public static class Builder {
    private Identifier name;
    private TypeInfo definingType;
    private TypeInfo type;
    private Modifiers modifiers;

    public Builder setName(String name) {
      // A plain-string name gets a synthetic location.
      return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
    }

    public Builder setName(Identifier name) {
      this.name = name;
      return this;
    }

    public Builder setType(TypeInfo type) {
      this.type = type;
      return this;
    }

    public Builder setDefiningType(TypeInfo definingType) {
      this.definingType = definingType;
      return this;
    }

    public Builder setModifiers(Modifiers modifiers) {
      this.modifiers = modifiers;
      return this;
    }

    /**
     * All four parts are required. position and context start unset and are filled later by
     * getPosition.
     */
    public LocalInfo build() {
      assert name != null : "name not set";
      assert type != null : "type not set";
      assert modifiers != null : "modifiers not set";
      assert definingType != null : "definingType not set";
      return new LocalInfo(this);
    }
  }
}
