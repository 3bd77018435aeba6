/*
 * Gives small string helpers for names. Three shared Guava function and predicate objects let
 * collections of names be transformed or filtered. Static checks test for the keywords super and
 * this regardless of case, and test whether a string is already lower-case.
 */
package apex.jorje.semantic.util;

import apex.jorje.data.ast.Identifier;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final Function<String, String> TO_LOWER_NAME = new Function<String, String>() {
        @Override
        public String apply(String input) {
            // Uses the JVM's default locale, because String.toLowerCase() with no argument does.
            return input.toLowerCase();
        }
    };

    public static final Function<Identifier, String> IDENTIFIER_TO_NAME = new Function<Identifier, String>() {
        @Override
        public String apply(Identifier input) {
            // Returns the identifier's text as written, with no change of case.
            return input.value;
        }
    };

    public static final Predicate<String> NOT_EMPTY = new Predicate<String>() {
        @Override
        public boolean apply(String input) {
            // False for both null and "", so filtering with it drops both.
            return !Strings.isNullOrEmpty(input);
        }
    };

    /**
     * Apex names are case-insensitive, so "Super" is the keyword too. A null name is neither.
     */
    public static boolean isSuper(String name) {
        return "super".equalsIgnoreCase(name);
    }

    public static boolean isThis(String name) {
        return "this".equalsIgnoreCase(name);
    }

    public static boolean isLowerCase(String s) {
        // True when lower-casing changes nothing: "foo_1" is true and "Foo" is false. A null s
        // throws NullPointerException.
        return s.equals(s.toLowerCase());
    }
}
