/*
 * Decides access between Apex types and members: whether an override narrows access, and whether a
 * caller may see a target. getVisibility first tries a test-only path, asking the Context visitor
 * whether the target carries TEST_VISIBLE. For a static field, the field's defining type also
 * counts. It then maps the target's modifiers to an AccessType and applies the rule for that
 * level. The result is a VisibilityType, whose getMessage formats error text for each invisible
 * kind.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.Version;

public class Visibility {

    /**
     * Ranks access so that a larger number means wider access: global 4, public 3, protected 2,
     * and private or no modifier 0. Checks run widest first, so a set holding both global and
     * public scores 4.
     */
    private static int getScore(Modifiers modifiers) {
        if (modifiers.has(ModifierTypeInfo.GLOBAL)) {
            return 4;
        } else if (modifiers.has(ModifierTypeInfo.PUBLIC)) {
            return 3;
        } else if (modifiers.has(ModifierTypeInfo.PROTECTED)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Whether the child's access is lower than the parent's, with a global parent
     * treated as public.
     */
    public static boolean isLowerForOverride(Modifiers parent, Modifiers child) {
        int parentScore = getScore(parent);
        int childScore = getScore(child);

        int modifiedParentScore = (parentScore == 4)
                ? 3 // 'global' behaves like 'public'
                : parentScore;

        // Example: a global parent (4, lowered to 3) with a public child (3) gives 3 > 3, false,
        // so the override is allowed. A public parent (3) with a protected child (2) gives true.
        return modifiedParentScore > childScore;
    }

    /**
     * A test caller sees a TEST_VISIBLE target in its own namespace whatever the access. Beyond
     * that, global and public are visible, protected only when type is on the caller's superType
     * chain, and private or default access only within the caller's namespace.
     */
    public static VisibilityType getVisibility(final TypeInfo caller, Modifiers callerModifiers, final TypeInfo type, Modifiers modifiers, final Context context) {
        // Both conditions must hold, since only a test caller bypasses access and only for a
        // test-visible target. A namespace mismatch does not fail here; it falls through to the
        // normal access rules below.
        if (isCallerTest(caller, callerModifiers) && isTestVisible(context)) {
            if (caller.getNamespace().equalsGlobal(context.getNamespace())) {
                return VisibilityType.VISIBLE;
            }
        }

        if (modifiers.has(ModifierTypeInfo.GLOBAL) && VersionUtil.get(caller).isLessThan(Version.V160)) {
        }

        boolean isProperty = false;
        // DEFAULT stands for a target with none of the four access modifiers, since get returns
        // the given default in that case.
        final AccessType access = AccessType.get(modifiers, AccessType.DEFAULT);
        if(access == AccessType.GLOBAL){
            return VisibilityType.VISIBLE;
        }

        if (access == AccessType.PUBLIC) {
            return VisibilityType.VISIBLE;
        }

        if (access == AccessType.PROTECTED) {
            // Protected needs the target on the caller's superType chain; a caller unrelated by
            // inheritance gets ACCESS_INVISIBLE.
            return isAncestor(caller, type)
                    ? VisibilityType.VISIBLE
                    : VisibilityType.ACCESS_INVISIBLE;
        }

        // Only PRIVATE or DEFAULT remain here, so visibility reduces to whether the caller and the
        // target type share a namespace.
        return (access == AccessType.PRIVATE || access == AccessType.DEFAULT) && Namespace.equalsGlobal(caller, type)
            ? VisibilityType.VISIBLE
            : VisibilityType.ACCESS_INVISIBLE;

    }

    private static boolean isCallerTest(TypeInfo caller, Modifiers callerModifiers) {
        // The caller counts as a test if the calling member has TEST_METHOD or IS_TEST, or if its
        // enclosing type has IS_TEST.
        return callerModifiers.some(ModifierTypeInfo.TEST_METHOD, StandardAnnotationTypeInfo.IS_TEST) ||
            caller.getModifiers().has(StandardAnnotationTypeInfo.IS_TEST);
    }

    private static Boolean isTestVisible(Context context) {
        return context.accept(new Context.ContextVisitor<Boolean>(){
            @Override
            public Boolean visit(FieldContext context) {
                FieldInfo field = context.getFieldInfo();
                // An instance field on a TEST_VISIBLE type gains nothing from the type's
                // annotation; only its own annotation, or being static, qualifies it.
                return field.getModifiers().has(StandardAnnotationTypeInfo.TEST_VISIBLE) ||
                    (field.getModifiers().has(ModifierTypeInfo.STATIC) && field.getDefiningType().getModifiers().has(StandardAnnotationTypeInfo.TEST_VISIBLE));
            }

            @Override
            public Boolean visit(MethodContext context) {
                return context.getModifiers().has(StandardAnnotationTypeInfo.TEST_VISIBLE);
            }

            @Override
            public Boolean visit(TypeContext context) {
                return context.getModifiers().has(StandardAnnotationTypeInfo.TEST_VISIBLE);
            }
        });
    }

    /**
     * Matches by reference, so only the very same TypeInfo object counts, and a type is its own
     * ancestor. The walk ends when superType returns null.
     */
    private static boolean isAncestor(final TypeInfo child, final TypeInfo parent) {
        TypeInfo current = child;
        while (current != null) {
            if (current == parent) {
                return true;
            }
            current = current.parents().superType();
        }

        return false;
    }

    public enum FOOBAR {
        METHOD,
        TYPE,
        VARIABLE,
        PROPERTY,
        ;
    }

    public enum CheckType {
        CALLER_READ, CALLER_WRITE, EXTERNAL_READ, EXTERNAL_WRITE, NO_CHECK
    }

    public enum AccessType {
        GLOBAL, PUBLIC, PROTECTED, PRIVATE, DEFAULT, NOOP;

        /**
         * Returns the widest access modifier present, checking global, public, protected and
         * private in that order. When none is present it returns def, so the caller decides what a
         * missing modifier means.
         */
        public static AccessType get(Modifiers modifiers, AccessType def) {
            if (modifiers.has(ModifierTypeInfo.GLOBAL)) {
                return AccessType.GLOBAL;
            }

            if (modifiers.has(ModifierTypeInfo.PUBLIC)) {
                return AccessType.PUBLIC;
            }

            if (modifiers.has(ModifierTypeInfo.PROTECTED)) {
                return AccessType.PROTECTED;
            }

            if (modifiers.has(ModifierTypeInfo.PRIVATE)) {
                return AccessType.PRIVATE;
            }

            return def;
        }
    }

    public enum VisibilityType {
        VISIBLE, ACCESS_INVISIBLE, VERSION_INVISIBLE;

        public boolean isVisible() {
            return this == VISIBLE;
        }

        /**
         * Version-caused invisibility gets a "Package Visibility: " prefix, and access-caused
         * invisibility returns msg unchanged. Calling this on VISIBLE throws
         * IllegalStateException, so callers check isVisible first.
         */
        public String getMessage(String msg) {
            switch (this) {
                case VISIBLE:
                    throw new IllegalStateException();
                case VERSION_INVISIBLE:
                    return "Package Visibility: " + msg;
                case ACCESS_INVISIBLE:
                default:
                    return msg;
            }
        }
    }
}
