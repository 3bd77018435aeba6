package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.OldModifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import java.util.Comparator;

public class PropertyInfo {
    /**
     * Orders by name with String.compareTo, so the ordering is case-sensitive. Null entries sort
     * after every non-null one, and two nulls compare equal.
     */
    public static final Comparator<PropertyInfo> NAME_COMPARATOR = new Comparator<PropertyInfo>() {
        @Override
        public int compare(PropertyInfo o1, PropertyInfo o2) {
            if (o1 == null && o2 == null) return 0;
            return o1 == null ? 1 : o2 == null ? -1 : o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Bit set produced by OldModifiers from the declared modifiers, plus the accessor visibility
     * flags and the static flag added in the constructor.
     */
    private final long modifiers;
    private final int column;
    private final int line;
    private final String name;
    private final Default isDefaultSetter;
    private final Default isDefaultGetter;
    private final String accessorName;

    public PropertyInfo(UserTypeInfo classType, PropertyDecl body, Modifiers propertyModifiers, Modifiers getterModifiers, Modifiers setterModifiers) {
        // A synthetic location has no source position, so line and column both become -1 for it.
        this.line = body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(Loc.RealLoc x) {
                return x.line;
            }

            @Override
            public Integer _case(Loc.SyntheticLoc x) {
                return -1;
            }
        });
        this.column = body.name.loc.match(new Loc.MatchBlock<Integer>() {
            @Override
            public Integer _case(Loc.RealLoc x) {
                return x.column;
            }

            @Override
            public Integer _case(Loc.SyntheticLoc x) {
                return -1;
            }
        });
        this.name = body.name.value;
        // Three-way result: UNDEFINED when no setter is declared, YES when a setter is declared
        // without a statement body, and NO when it has a body.
        this.isDefaultSetter = body.setter.match(new Optional.MatchBlock<PropertySetter, Default>() {
            @Override
            public Default _case(Optional.Some<PropertySetter> x) {
                return x.value.stmnt.match(new Optional.MatchBlock<Stmnt, Default>() {
                    @Override
                    public Default _case(Optional.Some<Stmnt> x) {
                        return Default.NO;
                    }

                    @Override
                    public Default _case(Optional.None<Stmnt> x) {
                        return Default.YES;
                    }
                });
            }

            @Override
            public Default _case(Optional.None<PropertySetter> x) {
                return Default.UNDEFINED;
            }
        });
        // Same three-way classification for the getter.
        this.isDefaultGetter = body.getter.match(new Optional.MatchBlock<PropertyGetter, Default>() {
            @Override
            public Default _case(Optional.Some<PropertyGetter> x) {
                return x.value.stmnt.match(new Optional.MatchBlock<Stmnt, Default>() {
                    @Override
                    public Default _case(Optional.Some<Stmnt> x) {
                        return Default.NO;
                    }

                    @Override
                    public Default _case(Optional.None<Stmnt> x) {
                        return Default.YES;
                    }
                });
            }

            @Override
            public Default _case(Optional.None<PropertyGetter> x) {
                return Default.UNDEFINED;
            }
        });
        this.accessorName = AccessorFactory.name(name);

        OldModifiers oldModifiers = OldModifiers.fromModifiers(body.modifiers);
        ErrorCollector errors = ErrorCollector.create();
        // Visibility bits are added only for accessors that exist, so an UNDEFINED getter leaves
        // no getter flag. AccessorModifier.get combines the property's modifiers with the
        // accessor's own and reports problems into the local collector.
        switch (this.isDefaultGetter) {
            case YES:
            case NO:
                AccessorModifier getterAccess = AccessorModifier.get(errors, propertyModifiers, getterModifiers);
                switch (getterAccess) {
                    case GLOBAL:
                        oldModifiers.set(OldModifiers.ModifierType.GlobalGetter);
                        break;
                    case PUBLIC:
                        oldModifiers.set(OldModifiers.ModifierType.PublicGetter);
                        break;
                    case PROTECTED:
                        oldModifiers.set(OldModifiers.ModifierType.ProtectedGetter);
                        break;
                    case PRIVATE:
                        oldModifiers.set(OldModifiers.ModifierType.PrivateGetter);
                        break;
                    case LEGACY_DEFAULT:
                        oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilityGetter);
                }
                break;
            case UNDEFINED:
                break;
        }
        // Setter visibility follows the same rule, with each access level mapping to exactly one
        // setter flag.
        switch (this.isDefaultSetter) {
            case YES:
            case NO:
                AccessorModifier setterAccess = AccessorModifier.get(errors, propertyModifiers, setterModifiers);
                switch (setterAccess) {
                    case GLOBAL:
                        oldModifiers.set(OldModifiers.ModifierType.GlobalSetter);
                        break;
                    case PUBLIC:
                        oldModifiers.set(OldModifiers.ModifierType.PublicSetter);
                        break;
                    case PROTECTED:
                        oldModifiers.set(OldModifiers.ModifierType.ProtectedSetter);
                        break;
                    case PRIVATE:
                        oldModifiers.set(OldModifiers.ModifierType.PrivateSetter);
                        break;
                    case LEGACY_DEFAULT:
                        oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilitySetter);
                        break;
                }
                break;
            case UNDEFINED:
                break;
        }
        // Properties in anonymous blocks and triggers get the static flag. Other unit types keep
        // only the flags set above.
        switch (classType.getUnitType()) {
            case ANONYMOUS:
            case TRIGGER:
                oldModifiers.set(OldModifiers.ModifierType.StaticIdentifier);
                break;
        }
        // Read after every set call, so the stored bits include all flags added above.
        this.modifiers = oldModifiers.getModifiers();
    }

    public String encode() {
        return modifiers + ":" + line + ":" + column + ":" + name + ":" + accessorName + ":" + accessorName + ":" + isDefaultGetter.value + ":" + isDefaultSetter.value;
    }

    public String getName() {
        return name;
    }

    /**
     * Only value reaches the encoded output. YES and UNDEFINED therefore both encode as true, and
     * only an accessor with a body encodes as false.
     */
    private static enum Default {
        NO(false),
        YES(true),
        UNDEFINED(true);

        private final boolean value;

        private Default(boolean value) {
            this.value = value;
        }
    }
}
