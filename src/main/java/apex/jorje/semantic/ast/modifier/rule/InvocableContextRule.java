/*
 * Validates invocable methods and invocable variables. A method must take exactly one parameter
 * whose basic type is LIST and must be the only invocable method in its type; the first of these
 * checks to fail records one error and ends the call. Once they pass, RuleUtil.validate receives
 * visitors that admit scalar-or-void types, SObjects, lists of admitted types, and public or
 * global standard types declaring at least one invocable variable. Fields are checked with a
 * stricter visitor that also rejects standard types.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.RootTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class InvocableContextRule implements ContextRule {
    /**
     * Single shared instance; the rule holds no state, and each visitor is built fresh per call.
     */
    public static final InvocableContextRule INSTANCE = new InvocableContextRule();

    private InvocableContextRule() {} // singleton

    private TypeInfoVisitor<Boolean> getMethodTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                // Any type kind that reaches this default is rejected.
                return false;
            }

            @Override
            public Boolean visit(RootTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                // Only global or public types can be invocable.
                if (type.getModifiers().none(ModifierTypeInfo.GLOBAL, ModifierTypeInfo.PUBLIC)) {
                    return false;
                }

                // Fields are not visited recursively: one field annotated as an invocable variable
                // is enough, whatever its type, and the loop stops at the first one. A public type
                // with no such field is rejected.
                boolean atLeastOneInvocableVariable = false;
                for (FieldInfo field : type.fields().all()) {
                    if (field.getModifiers().has(StandardAnnotationTypeInfo.INVOCABLE_VARIABLE)) {
                        atLeastOneInvocableVariable = true;
                        break;
                    }
                }
                return atLeastOneInvocableVariable;
            }

            @Override
            public Boolean visit(CollectionTypeInfo type) {
                // Only lists with admitted elements pass; a list of lists is walked again by this
                // same visitor.
                return type.getBasicType().equals(BasicType.LIST) && type.getElementType().accept(this);
            }

            @Override
            public Boolean visit(MapTypeInfo type) {
                // Maps are never admitted, even when key and value would pass.
                return false;
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Generic types are rejected outright rather than judged by what they wrap.
                return false;
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                // Reaching an internal type aborts validation with an exception.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Visitor for invocable variables: the same as the method visitor except that every standard
     * type is rejected, so a field may hold scalars, SObjects or lists of those, but not another
     * class.
     */
    private TypeInfoVisitor<Boolean> getFieldTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(RootTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(CollectionTypeInfo type) {
                return type.getBasicType().equals(BasicType.LIST) && type.getElementType().accept(this);
            }

            @Override
            public Boolean visit(MapTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // Checked first: both zero and two parameters report the single-parameter error and
        // return, so the list and uniqueness checks never run.
        if (method.getParameters().size() != 1) {
            context.getErrors().add(new SemanticException(method.getLoc(),
                                                          I18nSupport.getString("invocable.method.single.param")));
            return;
        } else if (!method.getParameters().get(0).getType().getBasicType().equals(BasicType.LIST)) {
            context.getErrors().add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getString("invocable.method.accepts.list.types",
                                          method.getParameters().get(0).getType())
            ));
            return;
        }

        // Only one invocable method is allowed per class.
        for (MethodInfo methodInfo : method.getDefiningType().methods().all()) {
            // Only the first other invocable method found is reported, and the type checks below
            // are then skipped.
            if (methodInfo.getModifiers().has(StandardAnnotationTypeInfo.INVOCABLE_METHOD)
                    && !methodInfo.getSignature().equals(method.getSignature())) {
                context.getErrors().add(new SemanticException(methodInfo.getLoc(),
                                                              I18nSupport.getString("invalid.multiple.methods.with.modifier",
                                                                                    StandardAnnotationTypeInfo.INVOCABLE_METHOD)));
                return;
            }
        }

        // Reached only when the parameter shape and uniqueness checks passed.
        RuleUtil.validate(context, StandardAnnotationTypeInfo.INVOCABLE_METHOD, getMethodTypeVisitor(),
                getMethodTypeVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        // Field validation passes a single visitor, which judges the field's own type.
        RuleUtil.validate(context, StandardAnnotationTypeInfo.INVOCABLE_VARIABLE, getFieldTypeVisitor());
    }

    @Override
    public void validate(TypeContext context) {
        // A type context dispatched here throws.
        throw new UnreachableCodeException();
    }
}
