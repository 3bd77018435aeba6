/*
 * Enumerates the kinds of compilation unit a type belongs to. Each constant looks up its localized
 * label once, when the enum is created, and toString returns that label.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.services.I18nSupport;

public enum UnitType {
    CLASS("class.plural"),

    INTERFACE("interface.plural"),

    ENUM("enum.plural"),

    TRIGGER("trigger.plural"),

    ANNOTATION("annotation.plural"),

    ANONYMOUS("anonymous.plural"),

    UNRESOLVED("unresolved");

    private final String name;

    UnitType(String label) {
        name = I18nSupport.getString(label);
    }

    @Override
    public String toString() {
        return name;
    }
}
