/*
 * Validates and registers the members of user types during a tree walk. Fields and methods are
 * resolved against the scope's symbols on the way down. On the way up their modifier rules are
 * checked, and they are added to the type currently in scope only if the node has collected no
 * errors. Annotations, their parameters and modifier sets are resolved, with each modifier set
 * resolved only after its children. Classes, enums and interfaces run their type-level modifier
 * rules at the end of their visit.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.ast.modifier.rule.Context;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.ParameterContext;
import apex.jorje.semantic.ast.modifier.rule.RuleUtil;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.Parameter;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.Location;

public class MemberVisitor extends AstVisitor<SymbolScope> {

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        return true;
    }

    /**
     * Runs after the class's children have been visited. It builds a type context on the current
     * type's source file and the node's errors, applies each modifier's rules, then runs the
     * class-only test setup check and the multiple-scope check.
     */
    @Override
    public void visitEnd(UserClass node, SymbolScope scope) {
        final Context context = new TypeContext(scope.getSymbols().types().current().getSourceFile(), node.getErrors(), node.getType());
        for (ModifierOrAnnotationTypeInfo modifier : node.getType().getModifiers().all()) {
            modifier.getRules().validate(context);
        }
        RuleUtil.validateTestSetupClass(context, node);
        RuleUtil.validateMultipleScopes(context, node.getType().getModifiers());
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserEnum node, SymbolScope scope) {
        // Same checks as for classes, without the test setup check.
        final Context context = new TypeContext(scope.getSymbols().types().current().getSourceFile(), node.getErrors(), node.getType());
        for (ModifierOrAnnotationTypeInfo modifier : node.getType().getModifiers().all()) {
            modifier.getRules().validate(context);
        }
        RuleUtil.validateMultipleScopes(context, node.getType().getModifiers());
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserInterface node, SymbolScope scope) {
        // Interfaces get the same checks as enums.
        final Context context = new TypeContext(scope.getSymbols().types().current().getSourceFile(), node.getErrors(), node.getType());
        for (ModifierOrAnnotationTypeInfo modifier : node.getType().getModifiers().all()) {
            modifier.getRules().validate(context);
        }
        RuleUtil.validateMultipleScopes(context, node.getType().getModifiers());
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(Property node, SymbolScope scope) {
        return true;
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        // Resolving on the way down gives the field its info before the end visit validates and
        // registers it.
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public void visitEnd(Field node, SymbolScope scope) {
        final UserTypeInfo definingType = scope.getSymbols().types().current();
        // The field must belong to the type currently in scope, since it is registered on that
        // type below.
        assert definingType == node.getFieldInfo().getDefiningType();

        final Context context = new FieldContext(definingType.getSourceFile(), node.getErrors(), node.getFieldInfo());
        for (ModifierOrAnnotationTypeInfo modifier : node.getFieldInfo().getModifiers().all()) {
            modifier.getRules().validate(context);
        }
        RuleUtil.validateMultipleScopes(context, node.getFieldInfo().getModifiers());

        // Any error on the node, whether from resolution or from the rule checks above, keeps the
        // field out of the type's fields.
        if (node.getErrors().get().isEmpty()) {
            definingType.fields().add(node.getErrors(), node.getFieldInfo());
        }
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public void visitEnd(Method node, SymbolScope scope) {
        // Each parameter with an unresolved type adds one error, located at its type reference,
        // that carries the unresolved type's own errors, and its modifier rules are then skipped;
        // resolved parameters run their modifier rules.
        for (Parameter parameter : node.getMethodInfo().getParameters()) {
            final Context context = new ParameterContext(scope.getSymbols().types().current().getSourceFile(), node.getErrors(), parameter, node.getMethodInfo());
            if (UnresolvedTypeInfoUtil.isUnresolved(parameter.getType())) {
                assert parameter.getTypeRef() != null : "If we couldn't resolve it then it should have had a type ref.";
                // The cast holds because the type was just found unresolved.
                node.getErrors().add(SemanticException.create(Location.from(parameter.getTypeRef()), ((UnresolvedTypeInfo)parameter.getType()).getErrors()));
            } else {
                for (ModifierOrAnnotationTypeInfo modifier : parameter.getModifiers().all()) {
                    modifier.getRules().validate(context);
                }
            }
        }

        // An unresolved return type is reported the same way, located at the method's type
        // reference.
        if (UnresolvedTypeInfoUtil.isUnresolved(node.getMethodInfo().getReturnType())) {
            assert node.getMethodInfoBuilder().getTypeRef() != null : "If we couldn't resolve it then it should have had a type ref.";
            node.getErrors().add(SemanticException.create(Location.from(node.getMethodInfoBuilder().getTypeRef()), ((UnresolvedTypeInfo)node.getMethodInfo().getReturnType()).getErrors()));
        }

        // Modifier rules run only for user-defined methods, so generated ones skip them.
        if (node.getMethodInfo().getGenerated().isUserDefined) {
            final Context context = new MethodContext(scope.getSymbols().types().current().getSourceFile(), node.getErrors(), node.getMethodInfo());
            for (ModifierOrAnnotationTypeInfo modifier : node.getMethodInfo().getModifiers().all()) {
                modifier.getRules().validate(context);
            }
            RuleUtil.validateMultipleScopes(context, node.getMethodInfo().getModifiers());
        }

        // Methods with any error recorded so far, including from the parameter and return type
        // checks above, or marked internal, are never added to the current type.
        if (node.getErrors().get().isEmpty() && !node.getMethodInfo().getGenerated().isInternal) {
            scope.getSymbols().types().current().methods()
                .addNoDuplicatesAllowed(node.getErrors(), node.getMethodInfo());
        }
    }

    @Override
    public boolean visit(UserClassMethods node, SymbolScope scope) {
        // Creates the class's methods from the current symbols before its children are visited.
        node.createMethods(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(UserExceptionMethods node, SymbolScope scope) {
        node.createMethods(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(Annotation node, SymbolScope scope) {
        // Annotations and their parameters resolve in the downward visit, which comes before the
        // end visit of the modifiers node that holds them.
        node.resolve();
        return true;
    }

    @Override
    public boolean visit(AnnotationParameter node, SymbolScope scope) {
        node.resolve();
        return true;
    }

    @Override
    public boolean visit(Modifiers node, SymbolScope scope) {
        // Must return true so the child annotations are visited and resolved before visitEnd
        // resolves the set.
        return true;
    }

    @Override
    public void visitEnd(Modifiers node, SymbolScope scope) {
        // Resolved after the child annotations have been resolved.
        node.resolve();
    }
}
