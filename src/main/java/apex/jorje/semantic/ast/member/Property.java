/*
 * Models a property declaration as three members: a private backing field, a setter method and a
 * getter method. The constructor works out the property modifiers, adjusting static for trigger
 * and anonymous units, and derives the field and accessor modifiers from them. It then creates the
 * accessors and a PropertyInfo. traverse, validate and emit pass through field, setter and getter
 * in that order. Accessor visibility conflicts found during construction go into the property's
 * own error collector, which validate reports.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.ModifiersBuilder;
import apex.jorje.semantic.ast.modifier.ModifiersConstants;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

public class Property implements AstNode, PropertyDescriptor {
    private final Loc loc;
    private final Modifiers modifiers;
    private final Method setter;
    private final Method getter;
    private final Field field;
    private final PropertyInfo info;
    private final ErrorCollector errors;

    public Property(final UserTypeInfo classType, final PropertyDecl body) {
        this.loc = body.name.loc;

        final ModifiersBuilder modifiersBuilder = Modifiers.builder().setLoc(loc)
                .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(body.modifiers);

        // In triggers static is stripped from the property; in anonymous blocks it is removed and
        // then added, so it is present exactly once.
        if (classType.getUnitType() == UnitType.TRIGGER) {
            modifiersBuilder.removeModifiers(ModifierTypeInfo.STATIC);
        } else {
            if (classType.getUnitType() == UnitType.ANONYMOUS) {
                modifiersBuilder.removeModifiers(ModifierTypeInfo.STATIC);
                modifiersBuilder.addModifiers(ModifierTypeInfo.STATIC);
            }
        }

        this.modifiers = modifiersBuilder.build();

        // Must be created before the accessor modifiers below, because checkModifiers passes this
        // collector to AccessorModifier.get.
        this.errors = ErrorCollector.create();
        // The backing field is always private and takes STATIC, TRANSIENT and FINAL from the
        // property's modifiers.
        final Modifiers fieldModifiers = Modifiers.builder()
                .addModifiers(ModifierTypeInfo.PRIVATE)
                .addModifiers(modifiers, ModifierTypeInfo.STATIC, ModifierTypeInfo.TRANSIENT, ModifierTypeInfo.FINAL)
                .build();
        this.field = FieldFactory.createAccessorField(classType, this, body.type, fieldModifiers, body.name);
        // A declared setter gets visibility resolved by checkModifiers; an undeclared one gets the
        // property modifiers with all visibility removed.
        final Modifiers setterModifiers = body.setter.match(new Optional.MatchBlock<PropertySetter, Modifiers>() {
            @Override
            public Modifiers _case(Optional.Some<PropertySetter> x) {
                return checkModifiers(modifiers, createModifiers(x.value.loc, x.value.modifier));
            }

            @Override
            public Modifiers _case(Optional.None<PropertySetter> x) {
                return removeVisibilityModifiers(modifiers);
            }
        });
        final Modifiers getterModifiers = body.getter.match(new Optional.MatchBlock<PropertyGetter, Modifiers>() {
            @Override
            public Modifiers _case(Optional.Some<PropertyGetter> x) {
                return checkModifiers(modifiers, createModifiers(x.value.loc, x.value.modifier));
            }

            @Override
            public Modifiers _case(Optional.None<PropertyGetter> x) {
                return removeVisibilityModifiers(modifiers);
            }
        });

        // A setter Method is created in both cases; when no setter is declared, an empty statement
        // is passed to AccessorFactory.
        this.setter = body.setter.match(new Optional.MatchBlock<PropertySetter, Method>() {
            @Override
            public Method _case(Optional.Some<PropertySetter> x) {
                return AccessorFactory.createSetter(classType, body, setterModifiers, x.value.stmnt);
            }

            @Override
            public Method _case(Optional.None<PropertySetter> x) {
                return AccessorFactory.createSetter(classType, body, setterModifiers, Optional._None());
            }
        });

        // The getter follows the same pattern as the setter: a Method exists whether or not a
        // getter is declared.
        this.getter = body.getter.match(new Optional.MatchBlock<PropertyGetter, Method>() {
            @Override
            public Method _case(Optional.Some<PropertyGetter> x) {
                return AccessorFactory.createGetter(classType, body, getterModifiers, x.value.stmnt);
            }

            @Override
            public Method _case(Optional.None<PropertyGetter> x) {
                return AccessorFactory.createGetter(classType, body, getterModifiers, Optional._None());
            }
        });

        // Keeps the property modifiers alongside both derived accessor modifier sets.
        this.info = new PropertyInfo(classType, body, modifiers, getterModifiers, setterModifiers);
    }

    /**
     * An accessor written without a modifier keyword yields ModifiersConstants.DEFAULT instead of
     * a built set.
     */
    private static Modifiers createModifiers(final Loc loc, Optional<Modifier> modifier) {
        return modifier.match(new Optional.MatchBlock<Modifier, Modifiers>() {
            @Override
            public Modifiers _case(Optional.Some<Modifier> x) {
                return Modifiers.builder()
                        .setLoc(loc)
                        .addModifiers(ModifierTypeInfo.EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(x.value)
                        .build();
            }

            @Override
            public Modifiers _case(Optional.None<Modifier> x) {
                return ModifiersConstants.DEFAULT;
            }
        });

    }

    /**
     * Uses a synthetic location because these modifiers are not written in source.
     */
    private static Modifiers removeVisibilityModifiers(Modifiers propertyModifiers) {
        return propertyModifiers.copy().setLoc(Loc._SyntheticLoc())
                .removeModifiers(ModifierTypeInfo.GLOBAL,
                        ModifierTypeInfo.PUBLIC,
                        ModifierTypeInfo.PROTECTED,
                        ModifierTypeInfo.PRIVATE
                )
                .build();
    }

    /**
     * Starts from the property's modifiers and replaces their visibility with the single one
     * AccessorModifier.get selects; for example, when it returns PROTECTED the result keeps
     * everything else but has PROTECTED as its only visibility modifier.
     */
    private Modifiers checkModifiers(Modifiers propertyModifiers,
                                     Modifiers accessorModifiers) {
        final ModifiersBuilder modifiers = propertyModifiers.copy().setLoc(Loc._SyntheticLoc());
        final AccessorModifier accessorModifier = AccessorModifier.get(errors, propertyModifiers, accessorModifiers);

        switch (accessorModifier) {
            case GLOBAL:
                modifiers.addModifiers(ModifierTypeInfo.GLOBAL)
                        .removeModifiers(ModifierTypeInfo.PUBLIC,
                                ModifierTypeInfo.PROTECTED,
                                ModifierTypeInfo.PRIVATE
                        );
                break;
            // LEGACY_DEFAULT falls through and is treated exactly like PUBLIC.
            case LEGACY_DEFAULT:
            case PUBLIC:
                modifiers.addModifiers(ModifierTypeInfo.PUBLIC)
                        .removeModifiers(
                                ModifierTypeInfo.GLOBAL,
                                ModifierTypeInfo.PROTECTED,
                                ModifierTypeInfo.PRIVATE
                        );
                break;
            case PROTECTED:
                modifiers.addModifiers(ModifierTypeInfo.PROTECTED)
                        .removeModifiers(
                                ModifierTypeInfo.GLOBAL,
                                ModifierTypeInfo.PUBLIC,
                                ModifierTypeInfo.PRIVATE
                        );
                break;
            case PRIVATE:
                modifiers.addModifiers(ModifierTypeInfo.PRIVATE)
                        .removeModifiers(
                                ModifierTypeInfo.GLOBAL,
                                ModifierTypeInfo.PUBLIC,
                                ModifierTypeInfo.PROTECTED
                        );
                break;
        }

        return modifiers.build();
    }

    public Modifiers getModifiers() {
        return modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Unlike Method, no scope push or pop happens around the property's own visit.
        if (visitor.visit(this, scope)) {
            this.field.traverse(visitor, scope);
            this.setter.traverse(visitor, scope);
            this.getter.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // All three members are validated even if an earlier one fails, so every error is
        // collected.
        this.field.validate(symbols, scope);
        this.setter.validate(symbols, scope);
        this.getter.validate(symbols, scope);

        scope.markInvalid(this, errors);

        // The property is also marked invalid when any of its three members is invalid.
        if (scope.isInvalid(field, setter, getter)) {
            scope.markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The raw-property flag is set only while the field and both accessors are emitted.
        emitter.setEmitRawProperty(true);
        this.field.emit(emitter);
        this.setter.emit(emitter);
        this.getter.emit(emitter);
        emitter.setEmitRawProperty(false);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public PropertyInfo getInfo() {
        return info;
    }

    @Override
    public MethodInfo getGetter() {
        // Delegates to Method.getMethodInfo, so the getter must have been resolved first.
        return getter.getMethodInfo();
    }

    @Override
    public MethodInfo getSetter() {
        return setter.getMethodInfo();
    }

}
