/*
 * Turns namespace strings into Namespace objects and caches them in one static map shared by both
 * parse overloads, so parsing the same key again returns the same instance. A string of the form
 * "global__module" is split at the double underscore; any other string becomes the global part
 * with a null module. The create methods build a new Namespace on every call and never touch the
 * cache.
 */
package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NamespaceFactory {
    /**
     * The first group is greedy, so the split happens at the last "__": "a__b__c" gives global
     * "a__b" and module "c", and "__x" gives an empty global.
     */
    private static final Pattern NAMESPACE =  Pattern.compile("(.*)__(.*)");
    /**
     * Keyed by the exact input string, so "Foo" and "foo" get separate entries.
     */
    private static final Map<String, Namespace> STRING_TO_NAMESPACE = Maps.newHashMap();

    public static Namespace parse(String fullNamespace) {
        if (STRING_TO_NAMESPACE.containsKey(fullNamespace)) {
            return STRING_TO_NAMESPACE.get(fullNamespace);
        }

        Matcher m = NAMESPACE.matcher(fullNamespace);

        Namespace namespace = m.matches() ? create(m.group(1), m.group(2)) : create(fullNamespace);
        STRING_TO_NAMESPACE.put(fullNamespace, namespace);
        return namespace;
    }

    public static Namespace parse(String global, String module) {
        assert !Strings.isNullOrEmpty(global) && !Strings.isNullOrEmpty(module);
        // The key uses the same "__" form that parse(String) splits, so parse("a", "b") and
        // parse("a__b") share one cache entry and return the same instance.
        String key = global + "__" + module;

        if (STRING_TO_NAMESPACE.containsKey(key)) {
            return STRING_TO_NAMESPACE.get(key);
        }

        Namespace namespace = create(global, module);
        STRING_TO_NAMESPACE.put(key, namespace);

        return namespace;
    }

    public static Namespace create(String global) {
        return create(global, null);
    }

    public static Namespace create(String global, String module) {
        return new Namespace(global, module);
    }
}
