/*
 * Works out the visibility of a property's accessor from the accessor's own modifier and the
 * property's modifier. When the accessor names a level, that level wins, checked in the order
 * GLOBAL, PUBLIC, PROTECTED, PRIVATE. An error is recorded when that level is wider than the
 * property's, but the accessor's level is still returned. With no accessor modifier, the
 * property's level is inherited.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;

public enum AccessorModifier {
    GLOBAL,
    PUBLIC,
    PROTECTED,
    PRIVATE,
    LEGACY_DEFAULT;

    /**
     * Example: a protected property with a public accessor adds one error and still returns
     * PUBLIC. A global property with a private accessor returns PRIVATE with no error.
     */
    public static AccessorModifier get(ErrorCollector errors, Modifiers propertyModifiers, Modifiers accessorModifiers) {
        if (accessorModifiers.has(ModifierTypeInfo.GLOBAL)) {
            if (propertyModifiers.has(ModifierTypeInfo.PRIVATE))
                errors.add(new SemanticException(accessorModifiers.getLoc(), "Can't declare global getter on private property"));
            else if (propertyModifiers.has(ModifierTypeInfo.PROTECTED))
                errors.add(new SemanticException(accessorModifiers.getLoc(), "Can't declare global getter on protected property"));
            else if (propertyModifiers.has(ModifierTypeInfo.PUBLIC))
                errors.add(new SemanticException(accessorModifiers.getLoc(), "Can't declare global getter on public property"));
            return AccessorModifier.GLOBAL;
        } else if (accessorModifiers.has(ModifierTypeInfo.PUBLIC)) {
            if (propertyModifiers.has(ModifierTypeInfo.PRIVATE))
                errors.add(new SemanticException(accessorModifiers.getLoc(), "Can't declare public getter on private property"));
            else if (propertyModifiers.has(ModifierTypeInfo.PROTECTED))
                errors.add(new SemanticException(accessorModifiers.getLoc(), "Can't declare public getter on protected property"));
            return AccessorModifier.PUBLIC;
        } else if (accessorModifiers.has(ModifierTypeInfo.PROTECTED)) {
            if (propertyModifiers.has(ModifierTypeInfo.PRIVATE))
                errors.add(new SemanticException(accessorModifiers.getLoc(), "Can't declare protected getter on private property"));
            return AccessorModifier.PROTECTED;
        } else if (accessorModifiers.has(ModifierTypeInfo.PRIVATE)) {
            return AccessorModifier.PRIVATE;
        } else if (propertyModifiers.has(ModifierTypeInfo.GLOBAL)) {
            return AccessorModifier.GLOBAL;
        } else if (propertyModifiers.has(ModifierTypeInfo.PUBLIC)) {
            return AccessorModifier.PUBLIC;
        } else if (propertyModifiers.has(ModifierTypeInfo.PROTECTED)) {
            return AccessorModifier.PROTECTED;
        } else if (propertyModifiers.has(ModifierTypeInfo.PRIVATE)) {
            return AccessorModifier.PRIVATE;
        }
        // Without any access modifier on accessor or property, fall back to PRIVATE.
        return AccessorModifier.PRIVATE;
    }
}
