/*
 * Holds one property declaration's modifier list, TypeRef, name, and optional getter and setter,
 * built only through the static factory. Either accessor may be absent, so consumers must check
 * both Optionals before reading a PropertyGetter or PropertySetter.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;
import java.util.List;

/**
 * Parsed data tree: PropertyDecl.
 */
public final class PropertyDecl {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    public final Optional<PropertyGetter> getter;
    public final Optional<PropertySetter> setter;

    private PropertyDecl(List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    public static PropertyDecl _PropertyDecl(List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        return new PropertyDecl(modifiers, type, name, getter, setter);
    }
}
