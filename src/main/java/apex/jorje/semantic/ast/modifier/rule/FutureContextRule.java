/*
 * Validates future methods by passing RuleUtil.validate two visitors: one for parameter types and
 * one for the return type. Each answers true for an allowed type. Parameters accept scalars whose
 * basic type passes isScalarOrVoid, and collections or maps built only from those. The return type
 * accepts only void. Every other kind falls to _default and is rejected.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A future method runs later, in its own transaction, so it returns nothing and receives only
 * values that can be stored until then: scalars and collections or maps of scalars. SObjects and
 * other objects are rejected, since they could be stale by the time the method runs.
 */
public class FutureContextRule implements ContextRule {
    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Being a ScalarTypeInfo is not enough. The basic type must still pass isScalarOrVoid.
            return type.getBasicType().isScalarOrVoid();
        }

        @Override
        public Boolean visit(CollectionTypeInfo type) {
            // Recurses into the element type, so a nested collection is judged at its innermost
            // level.
            return type.getElementType().accept(this);
        }

        @Override
        public Boolean visit(MapTypeInfo type) {
            // Key and value must both pass. The key is checked first, and a failing key skips the
            // value.
            return type.getKeyType().accept(this) && type.getValueType().accept(this);
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // An internal type is not expected among parameter types; one here throws instead of
            // answering.
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visit(UnresolvedTypeInfo type) {
            // The unresolved type is already reported at its reference.
            return true;
        }
    };

    /**
     * Accepts only void, so any future method that returns a value fails.
     */
    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return type.getBasicType() == BasicType.VOID;
        }

        @Override
        public Boolean visit(UnresolvedTypeInfo type) {
            // Unresolved return types pass for the same reason as unresolved parameter types, so
            // no second error is raised for them.
            return true;
        }
    };

    /**
     * The shared instance; the private constructor keeps it the only one.
     */
    public static final FutureContextRule INSTANCE = new FutureContextRule();

    private FutureContextRule() {
    } // singleton

    @Override
    public void validate(MethodContext context) {
        RuleUtil.validate(context, StandardAnnotationTypeInfo.FUTURE, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
    }

    /**
     * The hard rule allows only methods, so neither fields nor types reach this rule.
     */
    @Override
    public void validate(FieldContext context) {
        throw new UnreachableCodeException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnreachableCodeException();
    }
}
