/*
 * Holds a field's name, location, declaring type, type, modifiers, byte-code name and constant
 * value, all fixed at construction from a Builder. Subclasses create the concrete object through
 * the Builder's creator hook. build resolves a pending TypeRef through a SymbolResolver and
 * derives the byte-code name before creator runs, so the subclass constructor reads a fully filled
 * builder.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Represents a fully-defined field.
 */
public abstract class FieldInfo implements Variable {
  /**
   * Prefix put before the byte-code name of static fields outside triggers and enums; for example,
   * static field count becomes _static_count.
   */
  static final String STATIC_NAME_STRING = "_static_";
  private final String name;
  private final String byteCodeName;
  private final Loc loc;
  private final TypeInfo definingType;
  private final TypeInfo type;
  private final Modifiers modifiers;
  /**
   * Constant from ConstantValue: a String literal value, or null.
   */
  private final Object value;

  FieldInfo(Builder builder) {
    this.type = builder.type;
    this.name = builder.name.value;
    this.byteCodeName = builder.byteCodeName;
    // The location comes from the name identifier, so names set as plain strings carry a synthetic
    // location.
    this.loc = builder.name.loc;
    this.modifiers = builder.modifiers;
    this.value = builder.value;
    this.definingType = builder.definingType;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Loc getLoc() {
    return loc;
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

  public String getByteCodeName() {
    return byteCodeName;
  }

  public Object getValue() {
    return value;
  }

  /**
   * B is the concrete builder type, so setters keep chaining in subclasses; Field is the type that
   * creator returns.
   */
  public abstract static class Builder<B extends Builder, Field> {
    private Identifier name;
    private String byteCodeName;
    private Modifiers modifiers;
    private TypeInfo type;
    private TypeRef typeRef;
    private Object value;
    private TypeInfo definingType;

    public Loc getLoc() {
      return this.name.loc;
    }

    @SuppressWarnings("unchecked")
    public B setName(String name) {
      return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
    }

    @SuppressWarnings("unchecked")
    public B setName(Identifier name) {
      this.name = name;
      return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setType(TypeInfo type) {
      // type and typeRef exclude each other: set one or the other, never both.
      assert this.typeRef == null;
      this.type = type;
      return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setTypeRef(TypeRef typeRef) {
      assert this.type == null;
      this.typeRef = typeRef;
      return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setModifiers(Modifiers modifiers) {
      this.modifiers = modifiers;
      return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setValue(Optional<Expr> assignment) {
      // Only the reduced constant is kept, not the expression itself.
      this.value = ConstantValue.get(assignment);
      return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setDefiningType(TypeInfo classType) {
      this.definingType = classType;
      return (B) this;
    }

    public Field build() {
      // Without a resolver, the type must already have been given through setType, or the lookup
      // assert in buildWorker fails.
      return buildWorker(null);
    }

    public Field build(SymbolResolver symbols) {
      return buildWorker(symbols);
    }

    protected abstract Field creator();

    private Field buildWorker(SymbolResolver symbols) {
      assert type != null || typeRef != null : "type not set";
      assert name != null : "name not set";
      assert modifiers != null : "modifiers not set";
      assert definingType != null : "class type not set";

      // A TypeRef is resolved only here, so setTypeRef needs the build overload that takes a
      // resolver.
      if (type == null) {
        assert symbols != null;
        type = symbols.lookupTypeInfo(typeRef);
      }

      // Both the byte-code name and the type are written back into the builder, so a second build
      // reuses them rather than deriving them again.
      if (byteCodeName == null) {
        switch (definingType.getUnitType()) {
          // Trigger and enum fields keep their source name. All other fields get the static prefix
          // only when STATIC, so instance field count stays count.
          case TRIGGER:
            // fallthrough
          case ENUM:
            byteCodeName = name.value;
            break;
          default:
            byteCodeName = (modifiers.has(ModifierTypeInfo.STATIC) ? FieldInfo.STATIC_NAME_STRING : "")
                + name.value;
        }
      }

      return creator();
    }
  }
}
