/*
 * Decides whether a type may appear in a webservice member and reports errors for such methods and
 * fields. A fresh visitor from getVisitor walks the member's types. Scalars of the listed kinds
 * and SObjects pass, lists pass when their element passes, and maps and unresolved types fail. A
 * global user type passes when each of its webservice fields passes. Verdicts for standard types
 * go into a static map shared by all checks, and a per-visitor visited set lets recursive types
 * finish. Type contexts are never expected here.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnreachableCodeException;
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
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class WebServiceContextRule implements ContextRule {
    /**
     * Static cache of finished verdicts for standard types; every visitor fills it and nothing
     * here clears it.
     */
    private static final Map<StandardTypeInfo, Boolean> IS_WEB_SERVICE = Maps.newHashMap();

    /**
     * Single shared instance; the constructor is private.
     */
    public static final WebServiceContextRule INSTANCE = new WebServiceContextRule();

    private WebServiceContextRule() {
    }

    /**
     * True only for standard types in the Connect API namespace other than BatchResult; any other
     * kind of type falls to _default and gives false. The caller rejects types for which this
     * returns true.
     */
    private boolean useConnectSerializationStrategy(final TypeInfo typeInfo) {
        return typeInfo.accept(new TypeInfoVisitor.Default<Boolean>() {

            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                // Connect.BatchResult is excluded
                return Namespace.CONNECT_API.equals(typeInfo.getNamespace()) && !typeInfo.getApexName().equals("BatchResult");
            }
        });
    }

    /**
     * Each call builds a new visitor with its own visited set, so separate checks do not see one
     * another's in-progress types.
     */
    private TypeInfoVisitor<Boolean> getVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {

            // Types whose fields are being checked right now; meeting one of them again counts as
            // valid, which stops endless recursion on self-referencing types.
            private final Set<TypeInfo> visited = Sets.newHashSet();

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
                // Example: global class A has a webservice field of type A. Checking A adds it to
                // visited, the field visits A again, finds it there and returns true, so A passes.
                if (visited.contains(type)) {
                    return true;
                } else if (IS_WEB_SERVICE.containsKey(type)) {
                    return IS_WEB_SERVICE.get(type);
                } else if (
                        !type.getByteCodeName().startsWith("com/salesforce/api/")
                                && type.getModifiers().has(ModifierTypeInfo.GLOBAL)
                                && !useConnectSerializationStrategy(type)) {
                    // Only global types outside the com/salesforce/api/ bytecode package that do
                    // not use Connect serialization get here; all others return false without
                    // caching.
                    visited.add(type);
                    // Only fields carrying the webservice modifier are checked; other fields do
                    // not affect the verdict.
                    for (FieldInfo field : type.fields().all()) {
                        if (field.getModifiers().has(ModifierTypeInfo.WEB_SERVICE)) {
                            if (!field.getType().accept(this)) {
                                // A false verdict does not depend on types still in progress, so
                                // it is cached at once; the type leaves visited first so the set
                                // stays balanced.
                                visited.remove(type);
                                IS_WEB_SERVICE.put(type, false);
                                return false;
                            }
                        }
                    }
                    visited.remove(type);
                    // A true result may rest on types still in progress, so only the outermost
                    // check caches it.
                    if (visited.isEmpty()) {
                        IS_WEB_SERVICE.put(type, true);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public Boolean visit(CollectionTypeInfo type) {
                // Only lists are allowed, and they are judged by their element type; sets and
                // other collections fail.
                if (type.getBasicType() == BasicType.LIST) {
                    return type.getElementType().accept(this);
                }
                return false;
            }

            @Override
            public Boolean visit(MapTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                // These basic types are accepted; any other scalar kind is rejected.
                switch (type.getBasicType()) {
                    case INTEGER:
                    case LONG:
                    case DOUBLE:
                    case DECIMAL:
                    case BOOLEAN:
                    case STRING:
                    case ID:
                    case BLOB:
                    case VOID:
                    case TIME:
                    case DATE:
                    case DATE_TIME:
                    case SOBJECT:
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // A generic type is judged by its underlying type.
                return type.getType().accept(this);
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                // Internal types are not expected in this walk and make it fail.
                throw new UnsupportedOperationException();
            }

            @Override
            public Boolean visit(UnresolvedTypeInfo type) {
                return false;
            }
        };
    }


    @Override
    public void validate(MethodContext context) {
        // Two separate visitors are passed, so each one has its own visited set.
        RuleUtil.validate(context, ModifierTypeInfo.WEB_SERVICE, getVisitor(), getVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        FieldInfo field = context.getFieldInfo();
        RuleUtil.validate(context, ModifierTypeInfo.WEB_SERVICE, getVisitor());
        // A field whose type carries the Deprecated annotation gets an extra error at the field's
        // location; this check does not look at the field's own modifiers.
        if (field.getType().getModifiers().has(StandardAnnotationTypeInfo.DEPRECATED)) {
            context.getErrors().add(new SemanticException(field.getLoc(), I18nSupport.getString("webservice.deprecate.if.type.deprecated", field.getType())));
        }
    }

    @Override
    public void validate(TypeContext context) {
        // Type declarations are never handed to this rule, so reaching here throws.
        throw new UnreachableCodeException();
    }
}
