/*
 * Builds the resolved virtual method table for a user type and records override errors against
 * that type. The table is first seeded either from the supertype's methods or, when there is no
 * supertype, from the base Object methods. For a user supertype, its own table is built first by
 * recursion. Next, each local instance method is checked against any inherited entry with the same
 * signature and then added, followed by the static methods, and finally the table is marked
 * resolved. A table that is already resolved returns at once, so each type's table is built only
 * once.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.exception.ErrorCollector;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UserTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.StandardTypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

public class VirtualTableFactory {
    public static void create(final Multimap<TypeInfo, CompilationException> errorsMap, final UserTypeInfo type, final SymbolResolver symbols) {
        final MethodTable virtualTable = type.virtualMethods();
        // An early return here also ends the recursion when several subtypes share one supertype.
        if (virtualTable.isResolved()) {
            return;
        }
        if (type.parents().superType() != null) {
            final TypeInfo superType = type.parents().superType();
            // Non-user supertypes contribute their plain methods(); user supertypes contribute
            // their virtual table, which is built first if it is not yet resolved.
            virtualTable.seed(superType.accept(new StandardTypeInfoVisitor.Default<MethodTable>() {
                @Override
                protected MethodTable _default(TypeInfo type) {
                    return type.methods();
                }

                @Override
                public MethodTable visit(UserTypeInfo type) {
                    if (!type.virtualMethods().isResolved()) {
                        VirtualTableFactory.create(errorsMap, type, symbols);
                    }
                    return type.virtualMethods();
                }
            }));
        } else {
            virtualTable.seed(ObjectMethods.METHODS.get());
        }

        // Errors from adding methods are gathered here and filed under this type at the end;
        // override errors go straight into errorsMap.
        ErrorCollector errors = ErrorCollector.create();
        if (type.parents().superType() != null) { // remove the superclass's clone
            virtualTable.remove(SignatureFactory.create("clone", type.parents().superType()));
        }
        for (final MethodInfo method : type.methods().locals()) {
            // The parent is fetched before the two removals below. A method whose signature
            // matches Object's equals or hashCode entry is therefore still compared against that
            // entry.
            final MethodInfo parent = virtualTable.get(method.getSignature());
            removeObjectEqualsIfNecessary(virtualTable, method);
            removeObjectHashCodeIfNecessary(virtualTable, method);
            // isVisible is simply parent != null, so the first branch runs exactly when no
            // inherited entry has this signature.
            boolean isVisible = parent != null;
            if (parent == null || !isVisible) {
                // An override modifier with nothing to override is reported, but the method is
                // still added at the bottom of the loop.
                if (method.getModifiers().has(ModifierTypeInfo.OVERRIDE)) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getString("method.does.not.override", new Object[]{method.getSignature()})));
                }
            } else {
                // Each of the three checks that fail uses continue, so the method is not added and
                // keeps its own canonical name.
                if (!parent.getModifiers().has(ModifierTypeInfo.VIRTUAL) && !parent.getModifiers().has(ModifierTypeInfo.ABSTRACT)) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getString("non.virtual.methods.cannot.override", new Object[]{method.getSignature()})));
                    continue;
                } else if (!method.getModifiers().has(ModifierTypeInfo.OVERRIDE) && overrideIsRequired(parent)) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getString("methods.must.override", new Object[]{method.getSignature()})));
                    continue;
                } else if (Visibility.isLowerForOverride(parent.getModifiers(), method.getModifiers())) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getString("cannot.reduce.method.visibility.override", new Object[]{method.getSignature()})));
                    continue;
                }
                // A valid override takes the parent's canonical name before it is added, so the
                // table entry for this signature carries the parent's name.
                method.setCanonicalName(parent.getCanonicalName());
            }
            virtualTable.addDuplicatesAllowed(errors, symbols, method);
        }
        // Static methods are added after the instance methods, without any override checks.
        for (final MethodInfo method : type.methods().statics()) {
            virtualTable.addDuplicatesAllowed(errors, symbols, method);
        }
        errorsMap.putAll(type, errors.get());
        virtualTable.resolve();
    }

    private static void removeObjectEqualsIfNecessary(MethodTable methodTable, MethodInfo method) {
        if (method != null) {
            // The name match ignores case and accepts one parameter of any type. Object's equals
            // entry is removed only while the table's entry for that signature is still defined by
            // Object.
            if (method.getName().equalsIgnoreCase("equals")) { // for the case of `boolean equals(Object obj)`
                if (method.getParameterTypes().size() == 1) {
                    MethodInfo equalsMethod = methodTable.get(ObjectMethods.getEqualsMethod().getSignature());
                    if (equalsMethod != null && equalsMethod.getDefiningType().equals(ApexTypeInfo.OBJECT)) {
                        methodTable.remove(equalsMethod.getSignature());
                    }
                }
            }
        }
    }

    private static void removeObjectHashCodeIfNecessary(MethodTable methodTable, MethodInfo method) {
        if (method != null) {
            if (method.getName().equalsIgnoreCase("hashCode")) {
                // This applies only to a zero-parameter hashCode whose return type is not Integer;
                // a user-defined entry for that signature is left alone.
                if (!method.getReturnType().equals(ApexTypeInfo.INTEGER) && method.getParameterTypes().isEmpty()) {
                    MethodInfo hashCodeMethod = methodTable.get(ObjectMethods.getHashCodeMethod().getSignature());
                    if (hashCodeMethod != null && hashCodeMethod.getDefiningType().equals(ApexTypeInfo.OBJECT)) {
                        methodTable.remove(hashCodeMethod.getSignature());
                    }
                }
            }
        }
    }

    /**
     * && binds tighter than ||, so this is true when the defining type is neither APEX_OBJECT nor
     * OBJECT, or when the name is neither equals nor hashCode. For example, Object's equals gives
     * false, while Object's toString gives true.
     */
    private static boolean overrideIsRequired(MethodInfo original) {
        return !original.getDefiningType().equals(InternalTypeInfo.APEX_OBJECT) &&
            !original.getDefiningType().equals(ApexTypeInfo.OBJECT) ||
            (!"equals".equalsIgnoreCase(original.getName()) && !"hashCode".equalsIgnoreCase(original.getName()));
    }
}
