/*
 * Checks that a single Rule cannot express. It checks method signatures and field types through
 * Boolean type visitors, checks a whole class for TestSetup methods combined with seeAllData, and
 * checks whether more than one scope keyword is present. Every check appends SemanticExceptions to
 * the context's error list rather than throwing, so one pass collects all problems.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.modifier.Modifiers;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

public class RuleUtil {
    /**
     * Each parameter type the first visitor rejects gives its own error, then the return type is
     * checked once with the second visitor. All errors carry the method's location.
     */
    static void validate(
            MethodContext context,
            ModifierOrAnnotationTypeInfo modifier,
            TypeInfoVisitor<Boolean> parameterTypeVisitor,
            TypeInfoVisitor<Boolean> returnType
    ) {
        MethodInfo method = context.getMethodInfo();

        for (TypeInfo parameter : method.getParameterTypes()) {
            // accept returns a Boolean that is unboxed here, so the visitor has to return a
            // non-null value for every type it visits.
            if (!parameter.accept(parameterTypeVisitor)) {
                context.getErrors().add(new SemanticException(
                        method.getLoc(),
                        I18nSupport.getString("method.does.not.support.parameter.type", modifier, parameter)
                ));
            }
        }

        if (!method.getReturnType().accept(returnType)) {
            context.getErrors().add(new SemanticException(
                    method.getLoc(),
                    I18nSupport.getString("method.does.not.support.return.type", modifier, method.getReturnType())
            ));
        }
    }

    /**
     * The field's declared type is checked once, and a rejected type gives one error at the
     * field's location.
     */
    static void validate(FieldContext context, ModifierOrAnnotationTypeInfo modifier, TypeInfoVisitor<Boolean> visitor) {
        FieldInfo field = context.getFieldInfo();
        if (!field.getType().accept(visitor)) {
            context.getErrors().add(new SemanticException(
                    field.getLoc(),
                    I18nSupport.getString("field.does.not.support.type", modifier, field.getType())
            ));
        }
    }

    /**
     * Reports an error if a class with a TestSetup method itself uses seeAllData, and once more
     * if the class combines a TestSetup method with methods that use seeAllData.
     **/
    public static void validateTestSetupClass(Context context, UserClass node) {
        boolean hasTestSetup = false;
        boolean hasSeeAllData = false;

        // Both flags accumulate across methods, so their order does not matter: a seeAllData test
        // method followed later by a TestSetup method still triggers the error when the second one
        // is reached.
        for (MethodInfo method : node.getType().methods().notConstructors()) {
            hasSeeAllData |= hasSeeAllData(method.getModifiers());

            if (method.getModifiers().some(StandardAnnotationTypeInfo.TEST_SETUP)) {
                hasTestSetup = true;
            }

            if (hasSeeAllData && hasTestSetup) {
                context.getErrors().add(new SemanticException(
                        I18nSupport.getString("test.setup.cannot.have.see.all.data")
                ));
                // Stopping after the first report keeps this error to at most one per class.
                // hasTestSetup is already true here, so the class-level check below still sees it.
                break;
            }
        }

        // The class-level error needs a TestSetup method too; both errors can appear.
        if (hasTestSetup && hasSeeAllData(node.getType().getModifiers())) {
            context.getErrors().add(new SemanticException(
                    I18nSupport.getString("test.setup.cannot.have.defining.type.see.all.data")
            ));
        }
    }

    public static void validateMultipleScopes(Context context, Modifiers modifiers) {
        // Only types at version V172 or later are checked; a version equal to V172 is not greater,
        // so it is checked too.
        if (Version.V172.isGreaterThan(VersionUtil.get(context.getDefiningType()))) { return; }

        int scopeCount = 0;

        // Only global, public and private are counted. For example, public plus private counts 2
        // and gives one error, while protected never adds to the count.
        if (modifiers.has(ModifierTypeInfo.GLOBAL)) scopeCount++;
        if (modifiers.has(ModifierTypeInfo.PUBLIC)) scopeCount++;
        if (modifiers.has(ModifierTypeInfo.PRIVATE)) scopeCount++;

        if (scopeCount > 1) {
            context.getErrors().add(new SemanticException(
                    modifiers,
                    I18nSupport.getString("declarations.single.scope")
            ));
        }
    }

    /**
     * The && stops before get() when there is no IS_TEST annotation; otherwise the result is that
     * annotation's seeAllData boolean.
     */
    private static boolean hasSeeAllData(Modifiers modifiers) {
        return modifiers.has(StandardAnnotationTypeInfo.IS_TEST)
                && modifiers.get(StandardAnnotationTypeInfo.IS_TEST).getParameter("seeAllData").getBooleanValue();
    }
}
