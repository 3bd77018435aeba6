/*
 * Provides one shared placeholder for a modifier or annotation type that couldn't be resolved. It
 * reports itself as an annotation with no properties, no rules, empty names and an empty
 * namespace, and it is not visible in bytecode. Queries for members, parents, modifiers, the
 * signature or the bytecode method name throw UnsupportedOperationException, so callers must
 * recognise this placeholder before asking for them.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Rules;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.Map;

public class UnresolvedModifierOrAnnotationTypeInfo implements ModifierOrAnnotationTypeInfo {
    /**
     * Eagerly created singleton behind a private constructor. Because equals isn't overridden,
     * comparing by identity against get() tells a caller it holds the placeholder.
     */
    private static final UnresolvedModifierOrAnnotationTypeInfo INSTANCE = new UnresolvedModifierOrAnnotationTypeInfo();

    private UnresolvedModifierOrAnnotationTypeInfo() {
    }

    public static UnresolvedModifierOrAnnotationTypeInfo get() {
        return INSTANCE;
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return Collections.emptyMap();
    }

    @Override
    public Rules getRules() {
        return Rules.EMPTY;
    }

    @Override
    public boolean isByteCodeVisible() {
        return false;
    }

    @Override
    public BasicType getBasicType() {
        return BasicType.ANNOTATION;
    }

    @Override
    public String getApexName() {
        return "";
    }

    @Override
    public String getByteCodeName() {
        return "";
    }

    @Override
    public String getByteCodeMethodName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTypeSignature() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.EMPTY;
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.ANNOTATION;
    }

    @Override
    public MethodTable methods() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldTable fields() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParentTable parents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Modifiers getModifiers() {
        throw new UnsupportedOperationException();
    }

    @Override
    public TypeInfo getEnclosingType() {
        // Has no enclosing type, so code that walks enclosing types stops here on null.
        return null;
    }

}
