/*
 * Defines the common view of a type that the semantic layer queries: its names in Apex, bytecode
 * and signature form, its namespace, unit kind, method, field and parent tables, modifiers and
 * enclosing type, plus visitor dispatch. Resolved and unresolved types share this view, so callers
 * can query either without first checking which one they hold.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Function;

public interface TypeInfo {
    /**
     * These are stateless shared adapters, each calling the matching getter on its input, so a
     * null element throws NullPointerException when a collection is mapped through one of them.
     */
    Function<TypeInfo, String> TO_APEX_NAME = new Function<TypeInfo, String>() {
        public String apply(final TypeInfo type) {
            return type.getApexName();
        }
    };

    Function<TypeInfo, String> TO_BYTE_CODE_NAME = new Function<TypeInfo, String>() {
        public String apply(final TypeInfo type) {
            return type.getByteCodeName();
        }
    };

    Function<TypeInfo, String> TO_TYPE_SIGNATURE = new Function<TypeInfo, String>() {
        public String apply(final TypeInfo type) {
            return type.getTypeSignature();
        }
    };

    BasicType getBasicType();

    String getApexName();

    String getByteCodeName();

    String getByteCodeMethodName();

    String getTypeSignature();

    Namespace getNamespace();

    UnitType getUnitType();

    MethodTable methods();

    FieldTable fields();

    ParentTable parents();

    <T> T accept(TypeInfoVisitor<T> visitor);

    Modifiers getModifiers();

    TypeInfo getEnclosingType();
}
