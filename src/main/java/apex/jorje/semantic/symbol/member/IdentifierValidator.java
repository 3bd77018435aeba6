/*
 * Checks a declared identifier against ordered rules: allowed characters, keywords, reserved
 * words, reserved type names and length. It records the first failure as a SemanticException in an
 * ErrorCollector. validate is the entry point; check picks a Check whose label is a message key
 * that is formatted with the identifier. The word lists are matched against the lowercased name,
 * while length uses the original. The length limit depends on the identifier kind and, for
 * class-like kinds, on whether the SourceFile of the type currently being defined is trusted.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class IdentifierValidator {
    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    /**
     * Rejected for every Type, methods included, unlike RESERVED.
     */
    private static final Set<String> KEY_WORD = ImmutableSet.<String>builder()
            .add("trigger")
            .add("insert")
            .add("update")
            .add("upsert")
            .add("delete")
            .add("undelete")
            .add("merge")
            .add("new")
            .build();

    /**
     * Limit for CLASS, INTERFACE, ENUM and EXCEPTION names in untrusted files; every other case
     * uses MAX_LENGTH.
     */
    static final int MAX_CLASS_LENGTH = 40;
    static final int MAX_LENGTH = 255;

    /**
     * Rejected for every Type except METHOD, so a method may be named "group" but a variable may
     * not.
     */
    final static Set<String> RESERVED = ImmutableSet.<String>builder()
            .add("array")
            .add("activate")
            .add("any")
            .add("autonomous")
            .add("begin")
            .add("bigdecimal")
            .add("bulk")
            .add("byte")
            .add("case")
            .add("cast")
            .add("char")
            .add("collect")
            .add("commit")
            .add("const")
            .add("default")
            .add("desc")
            .add("end")
            .add("export")
            .add("exception")
            .add("exit")
            .add("float")
            .add("goto")
            .add("group")
            .add("having")
            .add("hint")
            .add("int")
            .add("into")
            .add("inner")
            .add("import")
            .add("join")
            .add("loop")
            .add("number")
            .add("object")
            .add("outer")
            .add("of")
            .add("package")
            .add("parallel")
            .add("pragma")
            .add("retrieve")
            .add("rollback")
            .add("sort")
            .add("short")
            .add("super")
            .add("switch")
            .add("system")
            .add("synchronized")
            .add("transaction")
            .add("this")
            .add("then")
            .add("when")
            .build();

    /**
     * Applies only to CLASS, INTERFACE and EXCEPTION names, not to ENUM.
     */
    final static Set<String> RESERVED_TYPE = ImmutableSet.<String>builder()
            .add("apexpages")
            .add("page")
            .build();

    /**
     * Scalar types listed here are exempt from the basic-type reservation in isReservedBasic.
     */
    final static Set<ApexTypeInfo> VALID_SCALAR_AS_IDENTIFIERS = ImmutableSet.<ApexTypeInfo>builder()
            .add(ApexTypeInfo.ID)
            .build();

    private IdentifierValidator() {}

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    public enum Type  {
        METHOD,
        EXCEPTION,
        VARIABLE,
        CLASS,
        INTERFACE,
        CONSTRUCTOR,
        ENUM,
        TRIGGER,
        URL_MAPPING;
    }

    /**
     * The first matching rule wins. "new" gives KEYWORD for every type. "group" gives
     * RESERVED_NAME as a VARIABLE, but as a METHOD it skips that rule, passes the length check (5
     * ≤ 255) and is VALID. A 300-character name containing '-' reports INVALID_CHARACTER, not
     * TOO_LONG.
     */
    Check check(SymbolResolver symbols, String name, Type type) {
        String lower = name.toLowerCase();

        if (!hasValidCharacters(name)) {
            return Check.INVALID_CHARACTER;
        } else if (KEY_WORD.contains(lower)) {
            return Check.KEYWORD;
        } else if (type != Type.METHOD && (RESERVED.contains(lower) || isReservedBasic(symbols, lower))) {
            return Check.RESERVED_NAME;
        } else if ((type == Type.CLASS || type == Type.INTERFACE || type == Type.EXCEPTION) && RESERVED_TYPE.contains(lower)) {
            return Check.RESERVED_TYPE;
        } else if (name.length() > getMaxLength(symbols, type)) {
            return Check.TOO_LONG;
        }

        return Check.VALID;
    }

    /**
     * Looks the name up among named scalar and void types. It counts as reserved only if it is not
     * exempt and the resolver's version is at least that type's minimum version, so the name
     * becomes reserved only from the version where the type exists.
     */
    private boolean isReservedBasic(SymbolResolver symbols, String name) {
        ApexTypeInfo type = ApexTypeInfo.NAMED_SCALAR_OR_VOID.get(name.toLowerCase());
        return type != null && !VALID_SCALAR_AS_IDENTIFIERS.contains(type)
                && VersionUtil.get(symbols).isGreaterThanOrEqual(type.getMinVersion());
    }

    /**
     * The first character must be a letter, '_' or '$', and the rest may also be digits;
     * Character.isLetter accepts any Unicode letter. For example, "_x9" passes, "1abc" fails at
     * index 0 and "a-b" fails at '-'. An empty name fails, so it is reported as INVALID_CHARACTER.
     */
    boolean hasValidCharacters(String name) {
        if (name.isEmpty()) {
            return false;
        }

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i == 0 && !Character.isLetter(c) && c != '_' && c != '$') {
                return false;
            }

            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds at most one error per call, for the first rule that fails.
     */
    public void validate(SymbolResolver symbols, ErrorCollector errors, Identifier name, Type type) {
        Check check = check(symbols, name.value, type);

        if (check != Check.VALID) {
            errors.add(new SemanticException(name.loc, I18nSupport.getString(check.getLabel(), name.value)));
        }
    }

    /**
     * Class-like kinds need symbols.types().current() to return a type that has a source file. For
     * example, a 41-character class name in an untrusted file exceeds 40 and yields TOO_LONG.
     */
    Integer getMaxLength(SymbolResolver symbols, Type type) {
        switch (type) {
            case TRIGGER:
            case CONSTRUCTOR:
            case METHOD:
            case VARIABLE:
            case URL_MAPPING:
                return MAX_LENGTH;
            case ENUM:
            case EXCEPTION:
            case INTERFACE:
            case CLASS:
                // The limit depends on whether the source file of the type currently being defined
                // is trusted.
                return (symbols.types().current().getSourceFile().isTrusted()) ? MAX_LENGTH : MAX_CLASS_LENGTH;
        }

        // Reached only by a Type constant that has no case above.
        throw new UnreachableCodeException();
    }

    /**
     * Each label is the i18n message key used by validate. VALID has an empty label, and getLabel
     * asserts it is non-empty, so getLabel must never be called on VALID; validate only calls it
     * for a failed check.
     */
    public enum Check  {
        INVALID_CHARACTER("invalid.character.identifier"),
        RESERVED_NAME("invalid.reserved.name.identifier"),
        RESERVED_TYPE("invalid.reserved.type.identifier"),
        TOO_LONG("identifier.too.long"),
        KEYWORD("invalid.keyword.identifier"),
        VALID("");

        final private String label;

        Check(String label) {
            this.label = label;
        }

        public String getLabel() {
            assert !Strings.isNullOrEmpty(label);
            return label;
        }
    }
}
