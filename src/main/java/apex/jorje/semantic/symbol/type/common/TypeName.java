/*
 * Builds and tests type-name strings. Parameterized names come in two spellings: an Apex form such
 * as X<A,B>, and a bytecode form in which the brackets and comma become $$l, $$r and $$c. Raw
 * bytecode names drop the parameters through GenericTypeInfoUtil, and asserts check that no "$$"
 * marker is left. Inner and namespaced names are joined with $, / or ., and some of them are
 * lowercased. Precompiled case-insensitive patterns classify names as System, exception or base
 * exception types.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.util.StringUtil;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/* utility */
public class TypeName {
    /* keep me private */
    private TypeName() {}

    /**
     * Enclosing and inner names are joined with $; toInnerType lowercases the result.
     */
    private static final String INNER_TYPE = "%s$%s";

    private static final String NAMESPACE_DOT_NAME = "%s.%s";
    private static final String NAMESPACE_SLASH_NAME = "%s/%s";

    /**
     * These patterns are used with matches(), so they must match the whole name; (?i) makes them
     * case-insensitive.
     */
    private static final Pattern SYSTEM = Pattern.compile("(?i)system");
    private static final Pattern BASE_EXCEPTION = Pattern.compile("(?i)exception");
    private static final Pattern APEX_BASE_EXCEPTION = Pattern
            .compile("(?i)system.apexbaseexception");
    /**
     * The leading .* lets any prefix through, so MyException and FooEXCEPTION both match.
     */
    private static final Pattern EXCEPTION = Pattern.compile(".*(?i)exception$");

    /**
     * A type without arguments keeps its plain Apex name; base X with arguments A and B gives
     * "X<A,B>".
     */
    public static String createApexName(TypeInfo type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty() ? type.getApexName() :
                createName(type, argumentTypes, TypeInfo.TO_APEX_NAME, "%s<%s>", ",");
    }

    /**
     * Base X with arguments A and B gives "X$$lA$$cB$$r"; these $$ markers are what the raw-name
     * asserts look for.
     */
    public static String createByteCodeName(TypeInfo type, List<TypeInfo> argumentTypes) {
        return argumentTypes.isEmpty() ? type.getByteCodeName() :
                createName(type, argumentTypes, TypeInfo.TO_BYTE_CODE_NAME, "%s$$l%s$$r", "$$c");
    }

    private static String createName(TypeInfo type,
                                     List<TypeInfo> argumentTypes,
                                     Function<TypeInfo, String> function,
                                     String format,
                                     String delimit) {

        return String.format(format,
                function.apply(type),
                Joiner.on(delimit).join(Collections2.transform(argumentTypes, function)));
    }
    
    /**
     * Names rejected by StringUtil.NOT_EMPTY are dropped before joining, so a blank part adds no
     * stray separator.
     */
    public static String createName(String separator, String... names) {
        return Joiner.on(separator).join(Collections2.filter(Arrays.asList(names), StringUtil.NOT_EMPTY));
    }

    /**
     * JVM descriptor form: "V" for void stays bare, and any other name is wrapped, e.g. "foo/Bar"
     * becomes "Lfoo/Bar;".
     */
    public static String createTypeSignature(String byteCodeName) {
        assert !Strings.isNullOrEmpty(byteCodeName) : "bad byte code name";
        return byteCodeName.equals("V") ? "V" : String.format("L%s;", byteCodeName);
    }

    /**
     * A null type yields "" instead of throwing.
     */
    public static String unparameterizedByteCodeName(TypeInfo type) {
        final String name = type != null ?
                TO_UNPARAMETERIZED_BYTE_CODE_NAME.apply(type) : "";

        assert !name.contains("$$");
        return name;
    }

    static String[] unparameterizedByteCodeNames(TypeInfo... types) {
        return unparameterizedByteCodeNames(Arrays.asList(types));
    }
    public static String[] unparameterizedByteCodeNames(Collection<TypeInfo> types) {
        // Sorting in natural order makes the output independent of the order of the input
        // collection.
        final List<String> names = Ordering.natural().sortedCopy(Collections2.transform(types, TO_UNPARAMETERIZED_BYTE_CODE_NAME));
        assert Collections2.filter(names, CHECK_PARAMETERIZE).isEmpty();

        return names.toArray(new String[names.size()]);
    }
    
    private static final Predicate<String> CHECK_PARAMETERIZE = new Predicate<String>() {
        public boolean apply(String s) {
            return s.contains("$$");
        }
    };

    private static final Function<TypeInfo, String> TO_UNPARAMETERIZED_BYTE_CODE_NAME = new Function<TypeInfo, String>() {
        public String apply(TypeInfo type) {
            return GenericTypeInfoUtil.getRawType(type).getByteCodeName();
        }
    };

    /**
     * Both parts are required; e.g. ("Outer", "Inner") gives "outer$inner".
     */
    public static String toInnerType(String enclosingTypeName, String innerTypeName) {
        if (Strings.isNullOrEmpty(enclosingTypeName)) {
            throw new IllegalArgumentException("enclosingTypeName is null or empty");
        }
        
        if (Strings.isNullOrEmpty(innerTypeName)) {
            throw new IllegalArgumentException("innerTypeName is null or empty");
        }

        return String.format(INNER_TYPE, enclosingTypeName, innerTypeName).toLowerCase();
    }

    /**
     * With no namespace the type name is returned as given, not lowercased; otherwise it becomes
     * "<namespace>/<name>", lowercased.
     */
    public static String toNamespace(Namespace namespace, String typeName) {
        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return Namespace.isEmptyOrNull(namespace) ? typeName : String.format(
                NAMESPACE_SLASH_NAME, namespace.toString(), typeName)
                .toLowerCase();
    }

    /**
     * Unlike the Namespace overload, this one requires a namespace and always lowercases.
     */
    public static String toNamespace(String namespace, String typeName) {
        if (Strings.isNullOrEmpty(namespace)) {
            throw new IllegalArgumentException("namespace is null or empty");
        }

        if (Strings.isNullOrEmpty(typeName)) {
            throw new IllegalArgumentException("typeName is null or empty");
        }

        return String.format(NAMESPACE_SLASH_NAME, namespace, typeName)
                .toLowerCase();
    }

    /**
     * Uses a dot and keeps case, "<namespace>.<apexName>", or just the Apex name when there is no
     * namespace.
     */
    public static String toNamespace(TypeInfo type) {
        if (type == null) {
            throw new IllegalArgumentException("no type provided");
        }

        return Namespace.isEmptyOrNull(type.getNamespace()) ? type.getApexName() :
                String.format(NAMESPACE_DOT_NAME, type.getNamespace().toString(), type.getApexName());
    }

    /**
     * The whole name must match, so "Exception" is a base exception but "MyException" is not.
     */
    public static boolean isBaseException(String name) {
        return BASE_EXCEPTION.matcher(name).matches();
    }
    
    public static boolean isApexBaseException(String typeName) {
        return APEX_BASE_EXCEPTION.matcher(typeName).matches();
    }

    public static boolean isException(String name) {
        return EXCEPTION.matcher(name).matches();
    }

    public static boolean isSystem(String name) {
        return SYSTEM.matcher(name).matches();
    }
}
