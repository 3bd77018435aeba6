/*
 * Finds a type's sharing mode by walking up from the type through its super classes and stopping
 * at the first one whose modifiers carry a sharing type. A single stateless instance is reached
 * through get.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Works out the sharing mode of a user type from its sharing keyword. A type without one takes the
 * mode of its nearest user-defined super class that has one, and INHERIT when there is none. An
 * enclosing type plays no part: inner classes do not take their outer class's mode.
 */
public class SharingTypeCalculator {
    private static final SharingTypeCalculator INSTANCE = new SharingTypeCalculator();

    private SharingTypeCalculator() {
    }

    public static SharingTypeCalculator get() {
        return INSTANCE;
    }

    /**
     * Needs the parent table, so it runs only after the type's parents are resolved.
     */
    public SharingType resolve(UserTypeInfo type) {
        // The visited set ends the walk on a circular hierarchy, which is reported elsewhere.
        Set<TypeInfo> visited = Sets.newHashSet();
        TypeInfo current = type;
        // The instanceof test also ends the walk when superType gives null or a non-user type, and
        // a repeated type fails visited.add. Example: A has no keyword and extends B, which is
        // declared without sharing, so A yields WITHOUT_SHARING.
        while (current instanceof UserTypeInfo && visited.add(current)) {
            SharingType sharingType = current.getModifiers().getSharingType();
            if (sharingType != null) {
                return sharingType;
            }
            current = current.parents().superType();
        }
        return SharingType.INHERIT;
    }
}
