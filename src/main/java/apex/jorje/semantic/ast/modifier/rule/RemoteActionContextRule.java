/*
 * Checks the parameter and return types of remote action methods through RuleUtil.validate, using
 * two stateless visitors held in static fields. Parameters admit root, standard and SObject types,
 * collections and maps whose parts are admitted, and every scalar except APEX_OBJECT, VOID and
 * CURRENCY. Return types follow the same rules but also admit void. Fields are ignored, and a type
 * context throws.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.RootTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class RemoteActionContextRule implements ContextRule {
    /**
     * Any kind without an override here is rejected by _default. Collections are judged only by
     * their element type, so every collection kind is treated alike.
     */
    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR =
    new TypeInfoVisitor.Default<Boolean>() {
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
            return type.getElementType().accept(this);
        }

        @Override
        public Boolean visit(MapTypeInfo type) {
            // Key and value must both pass; for example, a map whose value type has basic type
            // CURRENCY is rejected even when its key passes.
            return type.getKeyType().accept(this) && type.getValueType().accept(this);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            switch (type.getBasicType()) {
                case APEX_OBJECT:
                case VOID:
                case CURRENCY:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Return types are held to the same rules as parameters, except that void is accepted.
     */
    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR =
    new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // Every non-scalar kind defers wholly to the parameter visitor, so nested parts are
            // judged by parameter rules: a collection whose element is void is still rejected.
            return type.accept(PARAMETER_TYPE_VISITOR);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            switch (type.getBasicType()) {
                case VOID:
                    return true;
                default:
                    return type.accept(PARAMETER_TYPE_VISITOR);
            }
        }
    };

    /**
     * Single shared instance; both visitors hold no state, so one instance serves every call.
     */
    public static final RemoteActionContextRule INSTANCE = new RemoteActionContextRule();

    private RemoteActionContextRule() {} // singleton

    @Override
    public void validate(MethodContext context) {
        RuleUtil.validate(context, StandardAnnotationTypeInfo.REMOTE_ACTION, PARAMETER_TYPE_VISITOR,
                RETURN_TYPE_VISITOR);
    }

    /**
     * Remote actions impose nothing on fields, so a field context passes silently.
     */
    @Override
    public void validate(FieldContext context) {
        // do nothing
    }

    /**
     * A type context reaching this rule throws.
     */
    @Override
    public void validate(TypeContext context) {
        throw new UnreachableCodeException();
    }
}
