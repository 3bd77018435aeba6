/*
 * Value type for a namespace built from a global part and an optional module part, joined by a
 * double underscore when a module is present. equals and hashCode both use the lower-cased full
 * name, so namespaces that differ only in case are equal and hash alike. equalsGlobal compares
 * only the global parts, ignoring case. Shared constants cover the built-in namespaces, and EMPTY
 * has an empty name.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Strings;

/**
 * Defines a namespace, made of a global part and an optional module part.
 */
@SuppressWarnings("PMD.ImmutableField")
public class Namespace {

    public static final Namespace SYSTEM = NamespaceFactory.create("System", null);
    public static final Namespace SCHEMA = NamespaceFactory.create("Schema", null);
    public static final Namespace VF_COMPONENT = NamespaceFactory.create("Component", null);
    public static final Namespace VF = NamespaceFactory.create("c", null);
    public static final Namespace AURA_COMPONENT = NamespaceFactory.create("Cmp", null);
    public static final Namespace AURA = NamespaceFactory.create("Aura", null);
    public static final Namespace APEX = NamespaceFactory.create("Apex", null);
    public static final Namespace EMPTY = NamespaceFactory.create(null, null);
    public static final Namespace DATABASE = NamespaceFactory.create("Database", null);
    public static final Namespace FLOW = NamespaceFactory.create("Flow", null);
    public static final Namespace APPROVAL = NamespaceFactory.create("Approval", null);
    public static final Namespace CONNECT_API = NamespaceFactory.create("ConnectApi", null);

    private final String global;

    private final String module;
    private final String name;
    private final String nameLowerCase;

    Namespace(String global, String module) {

        // Null and empty parts both become empty strings, so the fields are never null. Example:
        // ("ns", "mod") gives the name ns__mod, while ("ns", null) and ("ns", "") both give ns.
        this.global = Strings.isNullOrEmpty(global) ? "" : global;
        this.module = Strings.isNullOrEmpty(module) ? "" : module;

        this.name = Strings.isNullOrEmpty(module) ? this.global : this.global + "__" + this.module;
        this.nameLowerCase = name.toLowerCase();
    }

    public static boolean isEmptyOrNull(Namespace namespace) {
        // Goes through equals, so any namespace whose lower-cased name is empty counts, not only
        // the EMPTY constant itself.
        return namespace == null || namespace.equals(EMPTY);
    }

    public static boolean equals(TypeInfo type1, TypeInfo type2) {
        // Both types and both of their namespaces must be non-null; this is checked only when
        // assertions are enabled.
        assert type1 != null && type2 != null && type1.getNamespace() != null && type2.getNamespace() != null;

        return type1.getNamespace().equals(type2.getNamespace());
    }

    public static boolean equalsGlobal(TypeInfo type1, TypeInfo type2) {
        assert type1 != null && type2 != null && type1.getNamespace() != null && type2.getNamespace() != null;

        return type1.getNamespace().equalsGlobal(type2.getNamespace());
    }

    public String getNameLower() {
        return nameLowerCase;
    }

    public String getGlobal() {
        return global;
    }

    public String getModule() {
        return module;
    }

    @Override
    public int hashCode() {
        return this.nameLowerCase.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Namespace namespace = (Namespace) o;

        return this.nameLowerCase.equals(namespace.nameLowerCase);
    }

    @Override
    public final String toString() {
        return name;
    }

    public boolean equalsGlobal(Namespace other) {
        // Example: namespaces built from ("NS", "a") and ("ns", "b") are equal here, because only
        // the global parts are compared ignoring case. They are not equal under equals, because
        // their full names differ.
        if (global == null || other.global == null) {
            if (global != null || other.global != null) {
                return false;
            }
        } else if (!global.equalsIgnoreCase(other.global)) {
            return false;
        }
        return true;
    }
}
