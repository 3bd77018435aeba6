/*
 * Validates a method that carries one of the five HTTP request annotations. It first reports a GET
 * or DELETE method that takes parameters when the defining type's version is V174 or later. It
 * then reports every other method in the same type that carries the same annotation, and finally
 * passes two fresh visitors to RuleUtil.validate. The visitor admits SObjects, scalar-or-void
 * types, lists of admitted types, maps keyed by String with admitted values, and System-namespace
 * standard types whose instance, non-transient fields are all admitted. Verdicts for standard
 * types are cached in a static map that every instance shares.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.AuraComponentTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InjectedStaticOnlyTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.RootTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.util.VersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class HttpRequestContextRule implements ContextRule {
    private final ModifierOrAnnotationTypeInfo modifier;
    /**
     * Cache of verdicts per standard type, shared by every rule instance and every visitor. A type
     * is entered either after all its fields passed or on its first failing field.
     */
    private static final Map<StandardTypeInfo, Boolean> IS_HTTP_SEEN = Maps.newHashMap();

    /**
     * The assertion limits the rule to the five HTTP annotations; with assertions disabled, any
     * modifier is accepted and stored.
     */
    public HttpRequestContextRule(ModifierOrAnnotationTypeInfo modifier) {
        assert modifier == StandardAnnotationTypeInfo.HTTP_DELETE
               || modifier == StandardAnnotationTypeInfo.HTTP_GET
               || modifier == StandardAnnotationTypeInfo.HTTP_PATCH
               || modifier == StandardAnnotationTypeInfo.HTTP_POST
               || modifier == StandardAnnotationTypeInfo.HTTP_PUT;

        this.modifier = modifier;
    }

    /**
     * Each call builds a new visitor with its own visited set, so recursion tracking never carries
     * over between validations, while IS_HTTP_SEEN persists across them.
     */
    private TypeInfoVisitor<Boolean> getVisitor() {
        // In the case of recursive types, track them to ensure we don't attempt
        // to perform a recursive traversal.
        final Set<TypeInfo> visited = Sets.newHashSet();

        return new TypeInfoVisitor<Boolean>() {
            @Override
            public Boolean visit(RootTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                // Only standard types whose namespace equals Namespace.SYSTEM are examined; any
                // other standard type falls through to false.
                if (type.getNamespace().equals(Namespace.SYSTEM)) {
                    // A type already on the current traversal counts as acceptable, so a type that
                    // refers to itself, directly or through its fields, ends the recursion instead
                    // of looping; the outer visit of that type decides its real verdict.
                    if (visited.contains(type)) {
                        return true;
                    }

                    // A cached verdict is reused without walking the fields again.
                    if (IS_HTTP_SEEN.containsKey(type)) {
                        return IS_HTTP_SEEN.get(type);
                    }
                    // Marked before the field loop so that recursive references reach the visited
                    // check above.
                    visited.add(type);

                    for (FieldInfo field : type.fields().all()) {
                        // none(STATIC, TRANSIENT) is true only for fields that are neither, so
                        // static and transient fields are skipped and only instance state is
                        // checked.
                        if (!field.getModifiers().none(ModifierTypeInfo.STATIC, ModifierTypeInfo.TRANSIENT)) {
                            continue;
                        }

                        // The first rejected field decides the type: false is cached and returned
                        // without visiting the rest. For example, a field holding a collection
                        // that is not a list fails the LIST test below, so the whole type is
                        // cached as false.
                        if (!field.getType().accept(this)) {
                            IS_HTTP_SEEN.put(type, false);
                            return false;
                        }
                    }
                    // Reached only when every instance field passed, which includes a type with no
                    // such fields at all.
                    IS_HTTP_SEEN.put(type, true);
                    return true;
                }
                return false;
            }

            @Override
            public Boolean visit(CollectionTypeInfo type) {
                // Only lists pass, and only when their element type passes; other collection kinds
                // are rejected whatever they hold.
                return type.getBasicType() == BasicType.LIST && type.getType().accept(this);
            }

            @Override
            public Boolean visit(MapTypeInfo type) {
                // The key must equal ApexTypeInfo.STRING exactly; the value type is visited only
                // when it does, because && stops on a false key check.
                return type.getKeyType().equals(ApexTypeInfo.STRING)
                        && type.getValueType().accept(this);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(ModifierOrAnnotationTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // A generic type is judged by the type it wraps.
                return type.getType().accept(this);
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                // Reaching an internal type aborts validation with an exception instead of
                // returning a verdict.
                throw new UnsupportedOperationException();
            }

            @Override
            public Boolean visit(JavaTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(AuraComponentTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(VfComponentTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(FlowInterviewTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(ArgumentTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(UnresolvedTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(InjectedStaticOnlyTypeInfo type) {
                return false;
            }
        };
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // This check reads the method's own modifiers rather than this rule's modifier. It fires
        // only when the defining type's version is V174 or later, so types at older versions may
        // declare parameters on GET and DELETE.
        if (method.getModifiers().some(StandardAnnotationTypeInfo.HTTP_GET, StandardAnnotationTypeInfo.HTTP_DELETE)
            && !method.getParameters().isEmpty()
            && Version.V174.isLessThanOrEqual(VersionUtil.get(method.getDefiningType()))
        ) {
            context.getErrors().add(new SemanticException(method.getLoc(),
                    I18nSupport.getString("invalid.method.with.parameters", modifier)));
        }

        // only one method per class may carry this HTTP modifier
        for (MethodInfo methodInfo : method.getDefiningType().methods().all()) {
            // The signature comparison excludes the method under validation; each other method
            // with the same modifier gets its own error at its own location, and the loop keeps
            // going.
            if (methodInfo.getModifiers().has(modifier) && !methodInfo.getSignature().equals(method.getSignature())) {
                context.getErrors().add(new SemanticException(methodInfo.getLoc(),
                        I18nSupport.getString("invalid.multiple.methods.with.modifier", modifier)));
            }
        }

        // Two separately built visitors are passed, each with its own visited set.
        RuleUtil.validate(context, modifier, getVisitor(), getVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        // HTTP annotations are validated only on methods; a field or type context dispatched here
        // throws.
        throw new UnreachableCodeException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnreachableCodeException();
    }
}
