/*
 * Holds prebuilt Modifiers values that built-in declarations can share. Each one is made once,
 * through Modifiers.builder, from a fixed list of ModifierTypeInfo constants, so none depends on
 * another class's static state.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;

/**
 * Shared modifier sets for built-in types and members. They are built from ModifierTypeInfo
 * constants alone, since the static initializers of the types that read them run first.
 */
public final class ModifiersConstants {
    /**
     * No modifier at all, not even a visibility.
     */
    public static final Modifiers DEFAULT = Modifiers.builder().build();

    /**
     * Global visibility alone, with no static, virtual or final flag.
     */
    public static final Modifiers GLOBAL = Modifiers.builder()
            .addModifiers(ModifierTypeInfo.GLOBAL)
            .build();

    /**
     * Global and static together, for built-in members that belong to the type.
     */
    public static final Modifiers GLOBAL_STATIC = Modifiers.builder()
            .addModifiers(ModifierTypeInfo.GLOBAL, ModifierTypeInfo.STATIC)
            .build();

    /**
     * Marks built-in instance methods.
     */
    public static final Modifiers GLOBAL_VIRTUAL = Modifiers.builder()
            .addModifiers(ModifierTypeInfo.GLOBAL, ModifierTypeInfo.VIRTUAL)
            .build();

    /**
     * Global and final together.
     */
    public static final Modifiers GLOBAL_FINAL = Modifiers.builder()
            .addModifiers(ModifierTypeInfo.GLOBAL, ModifierTypeInfo.FINAL)
            .build();

    /**
     * Private, so the class only ever holds these constants.
     */
    private ModifiersConstants() {
    }
}
