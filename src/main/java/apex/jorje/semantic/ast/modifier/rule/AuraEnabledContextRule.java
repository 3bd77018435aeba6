/*
 * Plugs the auraEnabled annotation into the context-rule dispatch. Each validate hands the method
 * or field to RuleUtil.validate together with a visitor that answers true for an allowed type. The
 * same visitor is used for every slot it is given. It recurses into collection elements, map keys
 * and values, and the type a GenericTypeInfo wraps. As a result, a type is accepted only when
 * every nested part of it is.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.RootTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Checks that auraEnabled methods and fields only use types whose values can travel to a
 * Lightning component as data. Java, component, flow interview and static-only types, type
 * arguments and annotations cannot; collections and maps are judged by what they hold.
 */
public class AuraEnabledContextRule implements ContextRule {
    /**
     * Stateless, so one instance serves parameters, return types and fields alike. Kinds without
     * an override are rejected.
     */
    private static final TypeInfoVisitor<Boolean> TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(RootTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(CollectionTypeInfo type) {
            // A collection passes exactly when its element type does. Nesting recurses, so a
            // rejected type fails even deep inside.
            return type.getElementType().accept(this);
        }

        @Override
        public Boolean visit(MapTypeInfo type) {
            // Both key and value must pass. The && skips the value once the key fails.
            return type.getKeyType().accept(this) && type.getValueType().accept(this);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Judged by what getType returns, not by the generic wrapper itself.
            return type.getType().accept(this);
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // An internal type is not expected here; reaching one throws instead of giving an
            // answer.
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visit(UnresolvedTypeInfo type) {
            // The unresolved type is already reported at its reference.
            return true;
        }
    };

    /**
     * The shared instance; the private constructor keeps it the only one.
     */
    public static final AuraEnabledContextRule INSTANCE = new AuraEnabledContextRule();

    private AuraEnabledContextRule() {
    } // singleton

    @Override
    public void validate(MethodContext context) {
        // The one visitor is passed twice, so parameter types and the return type are held to the
        // same test.
        RuleUtil.validate(context, StandardAnnotationTypeInfo.AURA_ENABLED, TYPE_VISITOR, TYPE_VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        // A field has only one type to check, so a single visitor is passed.
        RuleUtil.validate(context, StandardAnnotationTypeInfo.AURA_ENABLED, TYPE_VISITOR);
    }

    /**
     * The hard rule allows only methods and fields, so no type reaches this rule.
     */
    @Override
    public void validate(TypeContext context) {
        throw new UnreachableCodeException();
    }
}
